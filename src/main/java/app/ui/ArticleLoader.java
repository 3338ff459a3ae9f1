/*
 * Reads one article by id, turns it into a single styled text and sets it on the activity's body
 * view, or finishes the activity when no row matches. invoke first runs the query and closes the
 * cursor, then builds the text in order: title, optional summary, each block the Markdown parser
 * returns, and the sources with a closing note. A GrayImage made from the activity supplies the
 * colours, the list indent and the Context, and its helpers append text and attach spans over what
 * was just appended. Article pictures are read from the app assets and scaled to fit the screen
 * width.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.TextView;

import app.core.Block;
import app.core.BulletList;
import app.core.Checklist;
import app.core.Heading;
import app.core.Image;
import app.core.InlineText;
import app.core.MarkdownParser;
import app.core.Note;
import app.core.NumberedList;
import app.core.Paragraph;
import app.core.Warning;
import app.valnolio.ArticleActivity;
import app.valnolio.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Loads one article from the database and renders it into the body view: title, summary,
 * the parsed blocks with their images, and the sources. Closes the activity if the article
 * does not exist.
 */
public final class ArticleLoader implements Function0 {
    public final ArticleActivity activity;
    /**
     * Row id looked up in the article table.
     */
    public final long articleId;

    public ArticleLoader(ArticleActivity articleActivity, long articleId) {
        this.activity = articleActivity;
        this.articleId = articleId;
    }

    /**
     * Always returns Unit; the work is the side effect on the activity and its body view.
     */
    @Override
    public final Object invoke() {
        ArticleFull article;
        ArticleActivity activity = this.activity;
        // The database comes from the shared provider for this activity, and only reads are done
        // here.
        SQLiteDatabase readableDatabase = LibraryDatabase.databaseProvider.getInstance(activity).getReadableDatabase();
        // The id is bound as a string argument, not spliced into the SQL; at most one row is read,
        // since only the first is used.
        Cursor rawQuery = readableDatabase.rawQuery("SELECT _id, topic, title, summary, body, sources FROM article WHERE _id = ?", new String[]{String.valueOf(this.articleId)});
        try {
            // moveToFirst is false on an empty result, which leaves article null and later
            // finishes the activity.
            if (rawQuery.moveToFirst()) {
                long id = rawQuery.getLong(0);
                String topic = rawQuery.getString(1);
                // Each column must be non-null: a SQL NULL makes this check throw a
                // NullPointerException with getString(...) as its message.
                Intrinsics.checkNotNullExpressionValue(topic, "getString(...)");
                String title = rawQuery.getString(2);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                String summary = rawQuery.getString(3);
                Intrinsics.checkNotNullExpressionValue(summary, "getString(...)");
                String body = rawQuery.getString(4);
                Intrinsics.checkNotNullExpressionValue(body, "getString(...)");
                String sources = rawQuery.getString(5);
                Intrinsics.checkNotNullExpressionValue(sources, "getString(...)");
                // one source per line, blank lines dropped
                Iterable split = StringsKt.split(sources, new char[]{'\n'}, false, 0);
                ArrayList arrayList = new ArrayList();
                for (Object next : split) {
                    // split keeps empty and whitespace-only pieces, and isBlank removes them, so
                    // "a\n\n b\n" yields [a, " b"].
                    if (!StringsKt.isBlank((String) next)) {
                        arrayList.add(next);
                    }
                }
                article = new ArticleFull(id, topic, title, summary, body, arrayList);
            } else {
                article = null;
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                // closes the cursor, keeping the original error if closing fails too
                CloseableKt.closeFinally(rawQuery, e);
            }
        }
        // Reached only when no exception escaped; on the error path the cursor is closed in
        // closeFinally and the error is rethrown.
        rawQuery.close();
        if (article != null) {
            // body is a late-initialised view; while it is still null, the else branch throws
            // before anything is shown.
            TextView textView = activity.body;
            if (textView != null) {
                GrayImage grayImage = new GrayImage(activity);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // StyleSpan(1) is bold; the title is drawn at 1.45 times the normal size in the
                // accent colour, which is held in width.
                GrayImage.appendSpanned(spannableStringBuilder, article.title, new StyleSpan(1), new RelativeSizeSpan(1.45f), new ForegroundColorSpan(grayImage.width));
                spannableStringBuilder.append("\n");
                String summary = article.summary;
                // An empty summary adds no line, and the newline after this block still separates
                // the header from the body.
                if (summary.length() > 0) {
                    GrayImage.appendSpanned(spannableStringBuilder, summary, new ForegroundColorSpan(grayImage.height));
                    spannableStringBuilder.append("\n");
                }
                spannableStringBuilder.append("\n");
                // Each block is followed by a blank line from the append after the if-chain below.
                for (Block block : MarkdownParser.INSTANCE.parseMarkdown(article.body)) {
                    if (block instanceof Heading) {
                        Heading heading = (Heading) block;
                        int level = heading.level;
                        // Level 1 gets 1.35, level 2 gets 1.2 and any other level 1.08; for
                        // example, level 3 falls to the inner else branch and gets 1.08.
                        float size = 1.35f;
                        if (level != 1) {
                            size = level != 2 ? 1.08f : 1.2f;
                        }
                        // The start offset is taken before appending, so applySpans covers only
                        // this heading's runs, which keep their own bold spans.
                        int length = spannableStringBuilder.length();
                        GrayImage.appendItems(spannableStringBuilder, heading.text);
                        GrayImage.applySpans(spannableStringBuilder, length, new StyleSpan(1), new RelativeSizeSpan(size), new ForegroundColorSpan(grayImage.width));
                        spannableStringBuilder.append("\n");
                    } else if (block instanceof Paragraph) {
                        GrayImage.appendItems(spannableStringBuilder, ((Paragraph) block).text);
                        spannableStringBuilder.append("\n");
                    } else if (block instanceof BulletList) {
                        for (Object item : ((BulletList) block).items) {
                            // Each item is a list of inline runs, drawn after the marker with a
                            // hanging indent.
                            grayImage.appendBulleted(spannableStringBuilder, "•", (List) item, new Object[0]);
                        }
                    } else if (block instanceof NumberedList) {
                        int index = 0;
                        for (Object item : ((NumberedList) block).items) {
                            // Items are numbered from 1, so the first item is written as "1.".
                            int number = index + 1;
                            // Guards against the int counter wrapping past Integer.MAX_VALUE
                            // items.
                            if (index < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }
                            grayImage.appendBulleted(spannableStringBuilder, number + ".", (List) item, new Object[0]);
                            index = number;
                        }
                    } else if (block instanceof Checklist) {
                        Iterator iterator = ((Checklist) block).items.iterator();
                        while (iterator.hasNext()) {
                            // Every checklist item gets the same box marker; no checked state is
                            // read here.
                            grayImage.appendBulleted(spannableStringBuilder, "\u25a1", (List) iterator.next(), new Object[0]);
                        }
                    } else if (block instanceof Note) {
                        // For a GrayImage made from a Context, pixels holds that Context.
                        Context context = (Context) grayImage.pixels;
                        String notePrefix = context.getString(R.string.note_prefix);
                        Intrinsics.checkNotNullExpressionValue(notePrefix, "getString(...)");
                        // Notes use the accent colour for both the bold prefix and the quote bar.
                        GrayImage.appendTitle(spannableStringBuilder, notePrefix, ((Note) block).text, grayImage.width);
                    } else if (block instanceof Warning) {
                        Context context = (Context) grayImage.pixels;
                        String warningPrefix = context.getString(R.string.warning_prefix);
                        Intrinsics.checkNotNullExpressionValue(warningPrefix, "getString(...)");
                        // Warnings differ from notes only in colour: stride holds the warning
                        // colour.
                        GrayImage.appendTitle(spannableStringBuilder, warningPrefix, ((Warning) block).text, grayImage.stride);
                    } else if (block instanceof Image) {
                        Context context = (Context) grayImage.pixels;
                        Image image = (Image) block;
                        // The available width is the screen width in pixels minus 40 dp, where
                        // unit 1 is dip.
                        int dimensionPixelSize = context.getResources().getDisplayMetrics().widthPixels - ((int) TypedValue.applyDimension(1, 40.0f, context.getResources().getDisplayMetrics()));
                        Bitmap bitmap;
                        try {
                            // Picture files are looked up under the bilder asset folder, by the
                            // name the block gives.
                            InputStream stream = context.getAssets().open("bilder/" + image.file);
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                // decodeStream returns null for data it cannot decode, which leads
                                // to the same skip as a missing file.
                                bitmap = BitmapFactory.decodeStream(stream, null, options);
                            } catch (Throwable e) {
                                try {
                                    throw e;
                                } catch (Throwable rethrown) {
                                    // closeFinally closes the stream but keeps the decode error as
                                    // the primary one, and that error is then rethrown to the
                                    // outer catch.
                                    CloseableKt.closeFinally(stream, e);
                                    throw rethrown;
                                }
                            }
                            // Success path: closes the stream with no pending error.
                            CloseableKt.closeFinally(stream, null);
                        } catch (Exception ignored) {
                            // a missing or unreadable picture is left out
                            bitmap = null;
                        }
                        if (bitmap != null) {
                            // The display width is the smaller of the available width and 420 dp.
                            // On a 1080 px screen at density 2.625, 1080 - 105 = 975 and 420 dp =
                            // 1102, so 975 is used.
                            int min = Math.min(dimensionPixelSize, (int) TypedValue.applyDimension(1, 420.0f, context.getResources().getDisplayMetrics()));
                            // The height keeps the aspect ratio, using integer division: a 1600 x
                            // 900 bitmap at width 975 gets 900 * 975 / 1600 = 548.
                            int height = (bitmap.getHeight() * min) / bitmap.getWidth();
                            Drawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                            // These bounds fix the drawn size, so the span draws at this size
                            // rather than at the bitmap's own pixel size.
                            bitmapDrawable.setBounds(0, 0, min, height);
                            int start = spannableStringBuilder.length();
                            // U+FFFC is the object replacement character that the ImageSpan stands
                            // in for; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE and alignment 1 is
                            // ALIGN_BASELINE.
                            spannableStringBuilder.append("\uFFFC");
                            spannableStringBuilder.setSpan(new ImageSpan(bitmapDrawable, 1), start, spannableStringBuilder.length(), 33);
                            spannableStringBuilder.append("\n");
                            // Captions are optional and drawn smaller in the dim colour; when the
                            // picture could not be loaded, its caption is dropped as well.
                            if (image.caption.length() > 0) {
                                GrayImage.appendSpanned(spannableStringBuilder, image.caption, new ForegroundColorSpan(grayImage.height), new RelativeSizeSpan(0.85f));
                                spannableStringBuilder.append("\n");
                            }
                        }
                    } else {
                        // A block type outside the listed ones stops rendering with this
                        // exception.
                        throw new NoWhenBranchMatchedException();
                    }
                    // A blank line follows every block, including an image that was skipped.
                    spannableStringBuilder.append("\n");
                }
                // With no sources, both the heading and the closing note are left out.
                if (!article.sources.isEmpty()) {
                    Context context = (Context) grayImage.pixels;
                    String sourcesTitle = context.getString(R.string.sources);
                    Intrinsics.checkNotNullExpressionValue(sourcesTitle, "getString(...)");
                    GrayImage.appendSpanned(spannableStringBuilder, sourcesTitle, new StyleSpan(1), new RelativeSizeSpan(1.15f), new ForegroundColorSpan(grayImage.width));
                    spannableStringBuilder.append("\n");
                    ArrayList sources = article.sources;
                    int dimColor = grayImage.height;
                    Iterator iterator = sources.iterator();
                    while (iterator.hasNext()) {
                        String source = (String) iterator.next();
                        // Each source becomes a single non-bold run so that it can use the same
                        // bullet layout as list items.
                        InlineText inlineText = new InlineText(source, false);
                        // The extra span dims the whole bullet line, marker included.
                        grayImage.appendBulleted(spannableStringBuilder, "•", CollectionsKt.listOf(inlineText), new ForegroundColorSpan(dimColor));
                    }
                    spannableStringBuilder.append("\n");
                    String sourcesNote = context.getString(R.string.sources_note);
                    Intrinsics.checkNotNullExpressionValue(sourcesNote, "getString(...)");
                    GrayImage.appendSpanned(spannableStringBuilder, sourcesNote, new ForegroundColorSpan(grayImage.height), new RelativeSizeSpan(0.85f));
                    spannableStringBuilder.append("\n");
                }
                // The text is set once, after the whole builder is complete.
                textView.setText(spannableStringBuilder);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("body");
                throw null;
            }
        } else {
            // A missing article closes the screen without showing anything.
            activity.finish();
        }
        return Unit.INSTANCE;
    }
}
