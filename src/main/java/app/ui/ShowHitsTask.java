/*
 * Renders search results into the wiki activity's content area. WikiBackgroundTask posts it to the
 * main handler with three things: the query it searched for, the hits as pairs of book and entry,
 * and whether book names should be shown. Stale results are dropped; otherwise each hit becomes a
 * clickable row.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.Item;
import app.valnolio.R;
import app.valnolio.WikiActivity;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

public final class ShowHitsTask implements Runnable {
    public final WikiActivity activity;
    public final String query;
    public final List hits;
    public final boolean showBookNames;

    public ShowHitsTask(WikiActivity wikiActivity, String str, List list, boolean z) {
        this.activity = wikiActivity;
        this.query = str;
        this.hits = list;
        this.showBookNames = z;
    }

    @Override
    public final void run() {
        WikiActivity wikiActivity = this.activity;
        String query = this.query;
        List hits = this.hits;
        boolean showBookNames = this.showBookNames;
        // A newer search changes currentQuery, so results for an older query are discarded here
        // rather than overwriting newer ones. Nothing is drawn once the activity is finishing.
        if (wikiActivity.isFinishing() || !Intrinsics.areEqual(wikiActivity.currentQuery, query)) {
            return;
        }
        ViewGroup viewGroup = wikiActivity.contentLayout;
        if (viewGroup != null) {
            // Old rows are removed first, so the area shows only this query's outcome.
            viewGroup.removeAllViews();
            // An empty hit list yields a single "no hits" text instead of rows.
            if (hits.isEmpty()) {
                ViewGroup viewGroup2 = wikiActivity.contentLayout;
                if (viewGroup2 != null) {
                    String string = wikiActivity.getString(R.string.wiki_no_hits);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    viewGroup2.addView(wikiActivity.createBodyText(string));
                    return;
                }
                // A null contentLayout means the view was never set up; this throws the Kotlin
                // uninitialized-property error naming "content".
                Intrinsics.throwUninitializedPropertyAccessException("content");
                throw null;
            }
            Iterator it = hits.iterator();
            while (it.hasNext()) {
                Pair hit = (Pair) it.next();
                OpenedFile openedFile = (OpenedFile) hit.getFirst();
                Item item = (Item) hit.getSecond();
                // The row's second text is the book's display name only when several books are
                // loaded; otherwise it is an empty string.
                View bindTitledRow = UiHelper.bindTitledRow(wikiActivity, null, item.name, showBookNames ? openedFile.displayName : "");
                // Tapping a row hands this book and entry to TextToggleClickListener with mode 1.
                bindTitledRow.setOnClickListener(new TextToggleClickListener(wikiActivity, openedFile, item, 1));
                ViewGroup viewGroup3 = wikiActivity.contentLayout;
                if (viewGroup3 != null) {
                    LinearLayout.LayoutParams matchWidthParams = UiHelper.matchWidthParams();
                    // Each row gets a top margin of 4 converted by UiHelper.toPixels, spacing the
                    // rows apart.
                    matchWidthParams.topMargin = UiHelper.toPixels(wikiActivity, 4);
                    viewGroup3.addView(bindTitledRow, matchWidthParams);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("content");
                    throw null;
                }
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("content");
        throw null;
    }
}
