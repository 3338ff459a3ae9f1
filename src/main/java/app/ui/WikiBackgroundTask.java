/*
 * Runnable with two jobs selected by action: 0 runs a title search, and any other value gathers
 * the book list and the free storage space. Each job ends by posting its result to the activity's
 * mainHandler, as ShowHitsTask or WikiPageBuilder, so view changes happen on the main thread.
 */
package app.ui;

import android.os.Environment;
import android.os.StatFs;

import app.valnolio.WikiActivity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class WikiBackgroundTask implements Runnable {
    public final int action;
    public final WikiActivity activity;
    public final String query;

    public WikiBackgroundTask(WikiActivity wikiActivity, String str, int i) {
        this.action = i;
        this.activity = wikiActivity;
        this.query = str;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                final String query = this.query;
                final WikiLibrary wikiLibrary = WikiLibrary.INSTANCE;
                final WikiActivity wikiActivity = this.activity;
                // Book names are shown beside hits only when more than one book is open.
                final boolean showBookNames = wikiLibrary.getBooks(wikiActivity).size() > 1;
                List hits;
                try {
                    // The search is capped at 40 hits. Any failure becomes an empty list, which
                    // ShowHitsTask then shows as "no hits".
                    hits = wikiLibrary.search(wikiActivity, query, 40);
                } catch (Exception unused) {
                    hits = CollectionsKt.emptyList();
                }
                wikiActivity.mainHandler.post(new ShowHitsTask(wikiActivity, query, hits, showBookNames));
                return;
            default:
                final WikiLibrary wikiLibrary2 = WikiLibrary.INSTANCE;
                final WikiActivity wikiActivity2 = this.activity;
                final ArrayList books = wikiLibrary2.getBooks(wikiActivity2);
                final ArrayList arrayList = new ArrayList();
                // The storage root is always added, so the list below is never empty.
                arrayList.add(Environment.getExternalStorageDirectory());
                File[] externalFilesDirs = wikiActivity2.getExternalFilesDirs(null);
                Intrinsics.checkNotNullExpressionValue(externalFilesDirs, "getExternalFilesDirs(...)");
                for (File f : externalFilesDirs) {
                    // getExternalFilesDirs can return null entries for unavailable volumes; those
                    // are skipped.
                    if (f != null) {
                        arrayList.add(f);
                    }
                }
                // largest free space over all storage locations; unreadable ones count as 0
                final Iterator iterator = arrayList.iterator();
                // Not reached here, since the list holds at least the storage root.
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                final File first = (File) iterator.next();
                long availableBytes = 0L;
                try {
                    availableBytes = new StatFs(first.getPath()).getAvailableBytes();
                } catch (Exception ex) {
                }
                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    long available = 0L;
                    try {
                        // For example, locations reporting 2 GB, an error and 5 GB give 5 GB.
                        available = new StatFs(file.getPath()).getAvailableBytes();
                    } catch (Exception ex) {
                    }
                    if (availableBytes < available) {
                        availableBytes = available;
                    }
                }
                // The page builder receives the opened books, the largest free byte count and the
                // query unchanged.
                wikiActivity2.mainHandler.post(new WikiPageBuilder(wikiActivity2, books, availableBytes, this.query));
                return;
        }
    }
}
