/*
 * Central store for wiki books. Book URIs are kept as newline-separated text in the "wiki"
 * preferences. getBooks turns them into OpenedFile instances through getBook, which opens each
 * file once via openBook and caches it in bookCache. search walks every loaded book's sorted title
 * index with a binary search and a prefix scan, then merges the hits into one list of book/entry
 * pairs. getBook and getBooks lock on INSTANCE, and search goes through getBooks, so opening books
 * is serialized.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.core.DeviceCodeVerifier;
import app.core.Item;
import app.core.OffsetTable;
import app.core.SortComparator;
import app.core.ZimFile;
import kotlin.Lazy;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Wiki book library: cached book instances, book lookup, combined title search.
public final class WikiLibrary {

    public static final WikiLibrary INSTANCE = new WikiLibrary();

    // Opened books by their URI string.
    public static final LinkedHashMap bookCache = new LinkedHashMap<>();

    // Shared with every opened book.
    public static final Placeholder sharedBuffer = new Placeholder();

    /**
     * Builds the download page URL from the hit's text and the free space in whole gigabytes,
     * truncated by the int cast. For example, 12,700,000,000 bytes gives 12, and anything under
     * 1,000,000,000 gives 0.
     */
    public static String buildDownloadUrl(SearchHit download, long freeBytes) {
        return "https://library.example/download.html?speicher=" + (int) (freeBytes / 1E09) + "&datei="
                + download.text + "#wikipedia";
    }

    /**
     * Reads the "images" flag from the "wiki" preferences; it is false until WikiOptionAction
     * toggles it.
     */
    public static boolean imagesEnabled(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        return ctx.getSharedPreferences("wiki", 0).getBoolean("images", false);
    }

    // Opens the book file read-only; the title comes from the "Title" metadata entry,
    // else from the file name.
    public static OpenedFile openBook(Context context, Uri uri) throws IOException {
        // The file is opened read-only through the content resolver, so content URIs can be opened
        // as well as file URIs.
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new IllegalStateException("nicht lesbar");
        }
        // The channel reads through this descriptor, which is stored in the returned OpenedFile,
        // so that object holds it from then on.
        FileChannel channel = new FileInputStream(descriptor.getFileDescriptor()).getChannel();
        Intrinsics.checkNotNullExpressionValue(channel, "getChannel(...)");
        long size = channel.size();
        ChannelPosition source = new ChannelPosition(size, channel);
        ZimFile zimFile;
        String title;
        try {
            // If constructing the ZimFile fails, the descriptor is closed before the exception is
            // rethrown.
            zimFile = new ZimFile(source, sharedBuffer);
            title = null;
        } catch (Exception e) {
            descriptor.close();
            throw e;
        }
        String metadataTitle;
        try {
            // The title comes from the entry "Title" in namespace 'M'. Read errors are treated
            // like a missing entry.
            Item titleEntry = zimFile.findEntry('M', "Title");
            if (titleEntry != null) {
                metadataTitle = new String(zimFile.readArticleContent(titleEntry), Charsets.UTF_8);
            } else {
                metadataTitle = null;
            }
        } catch (Exception e) {
            metadataTitle = null;
        }
        // Blank metadata is ignored, so a title of only spaces falls back as well.
        if (metadataTitle != null && !StringsKt.isBlank(metadataTitle)) {
            title = metadataTitle;
        }
        if (title == null) {
            // The fallback order is the URI's last path segment, then the fixed "Wikipedia".
            title = uri.getLastPathSegment();
            if (title == null) {
                title = "Wikipedia";
            }
        }
        return new OpenedFile(uri, zimFile, title, descriptor);
    }

    /**
     * Reads the stored URI list and drops blank lines; for example, "a\n\nb" yields ["a", "b"],
     * and an absent value yields an empty list.
     */
    public static ArrayList readBookUris(Context context) {
        String stored = context.getSharedPreferences("wiki", 0).getString("uris", "");
        Intrinsics.checkNotNull(stored);
        // A limit of 0 means no limit on the number of parts.
        List<String> lines = StringsKt.split(stored, new char[]{'\n'}, false, 0);
        ArrayList result = new ArrayList<>();
        for (String line : lines) {
            if (!StringsKt.isBlank(line)) {
                result.add(line);
            }
        }
        return result;
    }

    // Hands out a cached book instance, opening the file on first access.
    public final synchronized OpenedFile getBook(Context ctx, String key) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(key, "key");
        LinkedHashMap linkedHashMap = bookCache;
        OpenedFile openedFile = (OpenedFile) linkedHashMap.get(key);
        // The cached instance is reused, so the same ZimFile and descriptor serve all callers for
        // this key.
        if (openedFile != null) {
            return openedFile;
        } else {
            OpenedFile opened;
            try {
                Context applicationContext = ctx.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                Uri uri = Uri.parse(key);
                Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                // Only successfully opened books are cached. A failure returns null without a
                // cache entry, so the next call tries to open the file again.
                opened = openBook(applicationContext, uri);
                linkedHashMap.put(key, opened);
            } catch (Exception e) {
                opened = null;
            }

            return opened;
        }
    }

    public final synchronized ArrayList getBooks(final Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        ArrayList readBookUris = readBookUris(ctx);
        ArrayList result = new ArrayList();
        Iterator iterator = readBookUris.iterator();

        while (iterator.hasNext()) {
            final Object element = iterator.next();
            // Books that cannot be opened are left out, so the result can be shorter than the
            // stored URI list; order follows the stored list.
            OpenedFile openedFile = INSTANCE.getBook(ctx, (String) element);
            if (openedFile != null) {
                result.add(openedFile);
            }
        }

        return result;
    }

    // --- search ---------------------------------------------------------

    // Searches the title index of all books with the whole query and with each
    // word of at least three letters, each in three spellings.
    public final List search(Context ctx, String query, int limit) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(query, "query");
        // The query is trimmed first; anything under two characters afterwards, such as " a ",
        // returns an empty list.
        String value = StringsKt.trim(query).toString();
        int length = value.length();
        List empty = CollectionsKt.emptyList();
        if (length < 2) {
            return empty;
        }
        // Terms start with the whole trimmed query. For example, "new york ny" is searched as "new
        // york ny", "new" and "york"; "ny" is dropped by the three-letter rule below.
        Set terms = SetsKt.linkedSetOf(new String[]{value});
        Pattern pattern = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        StringsKt.requireNonNegativeLimit(0);
        Matcher matcher = pattern.matcher(value);
        Iterable words;
        // The split is on runs of whitespace. Because the value is trimmed and \s+ consumes whole
        // runs, no empty parts occur.
        if (!matcher.find()) {
            words = CollectionsKt.listOf(value);
        } else {
            ArrayList parts = new ArrayList<>(10);
            int start = 0;
            do {
                parts.add(value.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            parts.add(value.subSequence(start, value.length()).toString());
            words = parts;
        }
        ArrayList longWords = new ArrayList<>();
        for (Object word : words) {
            if (((String) word).length() >= 3) {
                longWords.add(word);
            }
        }
        int size = longWords.size();
        int capacity = MapsKt.mapCapacity(terms.size() + size);
        // The LinkedHashSet removes duplicates while keeping order (the whole query first, then
        // the words), so a one-word query like "berlin" is searched only once.
        LinkedHashSet prefixes = new LinkedHashSet<>(capacity);
        prefixes.addAll(terms);
        prefixes.addAll(longWords);
        LinkedHashMap hits = new LinkedHashMap<>();
        // Books are searched in stored order and each prefix in turn. Once limit hits are
        // collected, the prefix loop stops at once for every remaining book.
        for (OpenedFile book : (ArrayList<OpenedFile>) getBooks(ctx)) {
            for (String prefix : (LinkedHashSet<String>) prefixes) {
                if (hits.size() >= limit) {
                    break;
                }
                ZimFile zimFile = book.source;
                Intrinsics.checkNotNullParameter(prefix, "prefix");
                String trimmed = StringsKt.trim(prefix).toString();
                List found;
                if (trimmed.length() == 0) {
                    found = empty;
                } else {
                    String capitalized;
                    // There are three spellings: as typed, first letter upper-cased, and all
                    // lower-case with the first letter upper-cased. "eIFFEL tower" gives "eIFFEL
                    // tower", "EIFFEL tower" and "Eiffel tower", while "Paris" collapses to one
                    // variant in the set.
                    if (trimmed.length() > 0) {
                        char first = Character.toUpperCase(trimmed.charAt(0));
                        String rest = trimmed.substring(1);
                        Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
                        capitalized = first + rest;
                    } else {
                        capitalized = trimmed;
                    }
                    String lowerCapitalized = trimmed.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCapitalized, "toLowerCase(...)");
                    if (lowerCapitalized.length() > 0) {
                        char first = Character.toUpperCase(lowerCapitalized.charAt(0));
                        String rest = lowerCapitalized.substring(1);
                        Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
                        lowerCapitalized = first + rest;
                    }
                    AbstractCollection variants = SetsKt.linkedSetOf(
                            new String[]{trimmed, capitalized, lowerCapitalized});
                    LinkedHashMap matches = new LinkedHashMap<>();
                    Iterator iterator = variants.iterator();
                    Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                        String variant = (String) next;
                        // The key is built with the same encodeWithPrefix call as the entries
                        // below, from the book's namespace and the variant, so both sides are
                        // compared in one byte form.
                        byte[] key = DeviceCodeVerifier.encodeWithPrefix(zimFile.namespace, variant);
                        Lazy index = zimFile.cache;
                        // binary search for the first title not below the key
                        int low = 0;
                        int high = ((OffsetTable) index.getValue()).length;
                        while (low < high) {
                            // Addition binds before >>>, and the unsigned shift keeps the midpoint
                            // non-negative even if the sum overflows. The loop ends with low at
                            // the first index whose encoded title is not below the key, or at
                            // length if there is none.
                            int mid = low + high >>> 1;
                            Item entry = zimFile.readEntryByTitleIndex(mid);
                            String title = entry.name;
                            if (DeviceCodeVerifier.compareBytes(
                                    DeviceCodeVerifier.encodeWithPrefix(entry.symbol, title), key) < 0) {
                                low = mid + 1;
                                continue;
                            }
                            high = mid;
                        }
                        // collect the following titles as long as they start with the key
                        scan:
                        while (low < ((OffsetTable) index.getValue()).length && matches.size() < limit) {
                            // Since the index is sorted, titles starting with the key are
                            // contiguous from low. Scanning stops at the first mismatch, at the
                            // end of the index, or once this prefix has gathered limit matches
                            // across its variants.
                            Item entry = zimFile.readEntryByTitleIndex(low);
                            String title = entry.name;
                            byte[] encoded = DeviceCodeVerifier.encodeWithPrefix(entry.symbol, title);
                            // An encoding shorter than the key cannot start with it.
                            if (encoded.length < key.length) {
                                break;
                            }
                            for (int pos = 0; pos < key.length; pos++) {
                                if (encoded[pos] != key[pos]) {
                                    break scan;
                                }
                            }
                            int mime = entry.id;
                            boolean html = true;
                            // Entries with mime id 65535 are accepted without a type check.
                            // Otherwise the id indexes mimeTypes, and only types beginning with
                            // "text/html" count; an out-of-range id counts as not HTML.
                            if (mime != 65535) {
                                ArrayList mimeTypes = zimFile.mimeTypes;
                                html = StringsKt.startsWith(
                                        (String) (mime >= 0 && mime < mimeTypes.size() ? mimeTypes.get(mime) : ""),
                                        "text/html", false);
                            }
                            // The first entry seen for a title is kept, so a variant searched
                            // later does not replace it.
                            if (html && !matches.containsKey(title)) {
                                matches.put(title, entry);
                            }
                            low++;
                        }
                    }
                    Collection values = matches.values();
                    Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                    // Matches from all variants are sorted with SortComparator(1) and cut to
                    // limit.
                    found = CollectionsKt.take(CollectionsKt.sortedWith(values, new SortComparator(1)), limit);
                }
                for (Item entry : (List<Item>) found) {
                    if (hits.size() >= limit) {
                        break;
                    }
                    String uriString = book.getUriString();
                    String lowerTitle = entry.name.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerTitle, "toLowerCase(...)");
                    // Hits are keyed by book URI and lower-cased title. An article found by
                    // several prefixes or spellings therefore appears once per book, while equal
                    // titles in different books stay separate.
                    String hitKey = uriString + "|" + lowerTitle;
                    if (!hits.containsKey(hitKey)) {
                        hits.put(hitKey, new Pair(book, entry));
                    }
                }
            }
        }
        Collection values = hits.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        // The result keeps insertion order: by book, then by prefix order, then the sorted order
        // within a prefix.
        return CollectionsKt.toList(values);
    }
}
