/*
 * Confirmation handler for two dialogs, chosen by kind: kind 0 takes a map region and the maps
 * screen, and any other kind takes a wiki screen and an opened book. The book path updates the
 * saved URI list, the in-memory book cache and the URI permission under one lock, then refreshes
 * the wiki results.
 */
package app.ui;

import android.content.DialogInterface;
import android.net.Uri;

import app.valnolio.MapsActivity;
import app.valnolio.WikiActivity;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 deletes a map file and refreshes the list; otherwise removes a book from the wiki
 * list, drops it from the cache and releases its read permission.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                MapRegion place = (MapRegion) this.first;
                MapsActivity mapsActivity = (MapsActivity) this.second;
                // The boolean result of delete is not checked; the list refresh runs either way.
                place.file.delete();
                mapsActivity.refreshList();
                break;
            default:
                WikiActivity wikiActivity = (WikiActivity) this.first;
                OpenedFile book = (OpenedFile) this.second;
                WikiLibrary wikiLibrary = WikiLibrary.INSTANCE;
                String uriString = book.getUriString();
                // Locking on the WikiLibrary instance stops this read-modify-write of the stored
                // list from interleaving with other code that holds the same lock.
                synchronized (wikiLibrary) {
                    Intrinsics.checkNotNullParameter(wikiActivity, "ctx");
                    ArrayList readBookUris = WikiLibrary.readBookUris(wikiActivity);
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(readBookUris, 10));
                    // drop only the first matching entry
                    boolean removed = false;
                    // Only the first equal entry is skipped; for example, [a, b, a] minus a gives
                    // [b, a].
                    for (Object obj : readBookUris) {
                        boolean skip = false;
                        if (!removed && Intrinsics.areEqual(obj, uriString)) {
                            removed = true;
                            skip = true;
                        }
                        if (!skip) {
                            arrayList.add(obj);
                        }
                    }
                    // Writes the list back to preferences file wiki under key uris, as
                    // newline-joined text with no length limit (-1); apply updates memory at once
                    // and writes to disk later.
                    wikiActivity.getSharedPreferences("wiki", 0).edit().putString("uris", CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", null)).apply();
                    WikiLibrary.bookCache.remove(uriString);
                    try {
                        // Flag 1 is read permission; a failure here is ignored, so the list and
                        // cache changes above still stand.
                        wikiActivity.getContentResolver().releasePersistableUriPermission(Uri.parse(uriString), 1);
                    } catch (Exception ignored) {
                    }
                }
                // Runs outside the lock, after all three stores have been updated.
                wikiActivity.showResults(null);
                break;
        }
    }
}
