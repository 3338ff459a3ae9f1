/*
 * Builds and queries a SQLite library of articles that are seeded from markdown assets. When the
 * database is first created, or when its version moves up or down, both tables are dropped.
 * onCreate then walks each language folder, parses every markdown file, and writes one article row
 * plus one full-text row that shares its id. listAssetFiles supplies the sorted file paths.
 * collectArticles reads rows from a query the caller supplies and scores each id it has not seen
 * yet against the search terms. Raising DATABASE_VERSION forces a full rebuild.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.Article;
import app.core.MapUtil;
import app.core.MarkdownParser;
import app.core.TextUtilsKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/** Bundled article library backed by one asset-seeded SQLite database. */
public final class LibraryDatabase extends SQLiteOpenHelper {
    /** Database file name. */
    public static final String DATABASE_NAME = "library.db";
    /** Increment when bundled database/search schema semantics change. */
    public static final int DATABASE_VERSION = 34;
    /** Languages included in the bundled dataset. */
    public static final List<String> LANGUAGES = CollectionsKt.listOf(new String[]{"de", "en"});

    private static final String ARTICLE_TABLE = "article";
    /**
     * The fts4 table keys its rows by docid, and onCreate sets docid to the article row id, so a
     * text match maps straight back to its article row.
     */
    private static final String FTS_TABLE = "article_fts";

    public static volatile LibraryDatabase instance;
    /**
     * Both fields are volatile, so a value written on a worker thread is visible to other threads.
     * UiTask sets initialized only after its first readable open returns.
     */
    public static volatile boolean initialized;
    public static final UiHelper databaseProvider = new UiHelper();

    /**
     * Kept for onCreate and listAssetFiles, which read the bundled markdown through it.
     */
    public final AssetManager assets;

    public LibraryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        AssetManager am = context.getAssets();
        this.assets = am;
    }

    /** Builds the article tables and the full-text index from the bundled markdown assets. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The body column keeps the raw markdown, plain keeps the text produced by the
            // markdown parser, and sources holds the source list joined with newlines.
            db.execSQL("CREATE TABLE " + ARTICLE_TABLE + " (_id INTEGER PRIMARY KEY, aid TEXT NOT NULL, "
                    + "lang TEXT NOT NULL, topic TEXT NOT NULL, ord INTEGER NOT NULL, "
                    + "title TEXT NOT NULL, summary TEXT NOT NULL, body TEXT NOT NULL, "
                    + "sources TEXT NOT NULL, plain TEXT NOT NULL)");
            // The composite index matches queries that filter by lang and topic and then order by
            // ord.
            db.execSQL("CREATE INDEX article_topic ON " + ARTICLE_TABLE + "(lang, topic, ord)");
            // Only normalized text is written into this index, so search terms must pass through
            // the same normalizeText to match.
            db.execSQL("CREATE VIRTUAL TABLE " + FTS_TABLE + " USING fts4(title, keywords, body)");
            for (String lang : LANGUAGES) {
                // Files arrive in name order, so the auto-assigned _id follows language order
                // first and then path order.
                for (String path : listAssetFiles("content/" + lang)) {
                    InputStream input = assets.open(path);
                    InputStreamReader reader = new InputStreamReader(input, Charsets.UTF_8);
                    BufferedReader content = new BufferedReader(reader, 8192);
                    String markdown;
                    // If reading fails, closeFinally closes the reader with the error attached and
                    // the error is rethrown. On success the reader is closed just after the try
                    // block.
                    try {
                        markdown = TextStreamsKt.readText(content);
                    } catch (Throwable readError) {
                        try {
                            throw readError;
                        } finally {
                            CloseableKt.closeFinally(content, readError);
                        }
                    }
                    content.close();
                    // The third argument is the file name without its folder or extension. For
                    // example, content/en/fire/basics.md becomes basics.md after the last slash
                    // and then basics before the last dot.
                    Article article = MapUtil.parseFrontMatter(markdown, lang, StringsKt.substringBeforeLast(StringsKt.substringAfterLast(path, '/', path), '.', StringsKt.substringAfterLast(path, '/', path)));
                    MarkdownParser markdownParser = MarkdownParser.INSTANCE;
                    String body = article.body;
                    // Joins the parsed markdown elements with newlines, each one mapped through
                    // the callback. A limit of -1 means nothing is truncated.
                    String plain = CollectionsKt.joinToString(markdownParser.parseMarkdown(body), "\n", "", "", -1, "...", (kotlin.jvm.functions.Function1) new SetupCallback(19));
                    ContentValues values = new ContentValues();
                    values.put("aid", article.articleId);
                    values.put("lang", lang);
                    values.put("topic", article.topic);
                    values.put("ord", Integer.valueOf(article.order));
                    String title = article.title;
                    values.put("title", title);
                    String summary = article.summary;
                    values.put("summary", summary);
                    values.put("body", body);
                    values.put("sources", CollectionsKt.joinToString(article.sources, "\n", "", "", -1, "...", null));
                    values.put("plain", plain);
                    // insertOrThrow returns the new row id, which becomes the docid below. A
                    // failed insert aborts the whole build through the outer catch.
                    long id = db.insertOrThrow(ARTICLE_TABLE, null, values);
                    ContentValues search = new ContentValues();
                    search.put("docid", Long.valueOf(id));
                    search.put("title", TextUtilsKt.normalizeText(title));
                    // Keywords and summary share one indexed column, separated by a space, so a
                    // match in either counts for that column.
                    search.put("keywords", TextUtilsKt.normalizeText(article.keywords + " " + summary));
                    search.put("body", TextUtilsKt.normalizeText(plain));
                    db.insertOrThrow(FTS_TABLE, null, search);
                }
            }
        } catch (Throwable error) {
            // Checked exceptions such as an IOException from assets.open propagate unchanged
            // instead of being wrapped.
            throw sneakyThrow(error);
        }
    }

    /** Rebuilds the generated database after a content or schema version change. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped first so that the CREATE statements in onCreate do not fail on
        // existing tables. The index goes with its table.
        db.execSQL("DROP TABLE IF EXISTS " + ARTICLE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FTS_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a downgrade, so a lower version is
        // rebuilt the same way as a higher one.
        onUpgrade(db, oldVersion, newVersion);
    }

    /** Runs the query and adds a scored hit for every article id not yet in the map. */
    public static void collectArticles(LibraryDatabase database, LinkedHashMap scores, List terms, String sql, String[] arguments) {
        // Expects the columns in this order: id, title, topic, body, then raw title, keywords and
        // summary at indexes 4 to 6. Keys in the map are Long ids.
        try {
            Cursor cursor = database.getReadableDatabase().rawQuery(sql, arguments);
            try {
            Cursor it = cursor;
            while (it.moveToNext()) {
                long id = it.getLong(0);
                // An id that is already present keeps its first hit. When several queries run in
                // turn into one map, earlier queries win, and the LinkedHashMap keeps their
                // insertion order.
                if (!scores.containsKey(id)) {
                    String rawTitle = it.getString(4);
                    String rawKeywords = it.getString(5);
                    String rawSummary = it.getString(6);
                    int score = 0;
                    for (final String term : (List<String>) terms) {
                        // Per term, the weights are 30 for a title word start, 10 for a title
                        // mid-word match, 15 and 5 for the same matches in keywords, and 2 per
                        // summary word start with the count capped at 10. Summary mid-word matches
                        // add 1 each, up to 10. Example: a term that starts one title word and one
                        // keyword word, and sits twice mid-word in the summary, scores 30+15+2 =
                        // 47.
                        int titleWordMatches = TextUtilsKt.countWordStarts(rawTitle, term) * 30;
                        int titleSubstringMatches = TextUtilsKt.countMidWordMatches(rawTitle, term);
                        int total = score + titleWordMatches + (titleSubstringMatches * 10);
                        total += TextUtilsKt.countWordStarts(rawKeywords, term) * 15;
                        total += TextUtilsKt.countMidWordMatches(rawKeywords, term) * 5;
                        total += Math.min(10, TextUtilsKt.countWordStarts(rawSummary, term)) * 2;
                        total += Math.min(10, TextUtilsKt.countMidWordMatches(rawSummary, term));
                        score = total;
                    }
                    Long key = Long.valueOf(id);
                    String title = it.getString(1);
                    String topic = it.getString(2);
                    String body = it.getString(3);
                    // The snippet comes from the full markdown body and depends on all terms, not
                    // on the scored columns.
                    String snippet = TextUtilsKt.summarize(body, terms);
                    scores.put(key, new Hit(id, title, topic, snippet, score));
                }
            }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, th);
                }
            }
            cursor.close();
        } catch (Throwable th) {
            throw th;
        }
    }

    /** Lists all markdown files below the asset folder, sorted by name at each level. */
    public ArrayList<String> listAssetFiles(String folder) throws IOException {
        // Any entry not ending in .md is descended into as a folder, and a null listing counts as
        // empty.
        ArrayList<String> result = new ArrayList<>();
        String[] entries = assets.list(folder);
        String[] array = entries;
        if (entries == null) {
            array = new String[0];
        }
        String[] sorted = array;
        if (array.length != 0) {
            // Sorting works on a copy, and plain String order is case-sensitive, so B.md comes
            // before a.md.
            sorted = Arrays.copyOf(sorted, sorted.length);
            if (sorted.length > 1) {
                Arrays.sort(sorted);
            }
        }
        Iterator<String> it = Arrays.asList(sorted).iterator();
        while (it.hasNext()) {
            String entry = it.next();
            String path = folder + "/" + entry;
            if (entry.endsWith(".md")) {
                result.add(path);
            } else {
                result.addAll(listAssetFiles(path));
            }
        }
        return result;
    }

    /** Rethrows any throwable unchanged, since onCreate cannot declare checked exceptions. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(error).
        throw (T) thrown;
    }
}
