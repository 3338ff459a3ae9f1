/*
 * Opens a book's download page in an external browser when a view is clicked. The URL is built by
 * WikiLibrary.buildDownloadUrl from the search hit and the free-space figure captured at
 * construction.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.valnolio.R;
import app.valnolio.WikiActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BrowserOpenAction implements Function1 {
    public final WikiActivity activity;
    public final SearchHit download;
    public final long freeBytes;

    public BrowserOpenAction(WikiActivity wikiActivity, SearchHit download, long freeBytes) {
        this.activity = wikiActivity;
        this.download = download;
        this.freeBytes = freeBytes;
    }

    @Override
    public final Object invoke(Object obj) {
        SearchHit download = this.download;
        long j = this.freeBytes;
        View view = (View) obj;
        Intrinsics.checkNotNullParameter(view, "it");
        WikiActivity wikiActivity = this.activity;
        // While wasRecentlyResumed is true the click is skipped entirely and Unit is returned
        // without acting.
        if (wikiActivity.wasRecentlyResumed()) {
            return Unit.INSTANCE;
        }
        try {
            // If no app handles the VIEW intent, startActivity throws and the catch below shows a
            // message containing the same URL in the results area instead.
            wikiActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(WikiLibrary.buildDownloadUrl(download, j))));
        } catch (Exception unused) {
            wikiActivity.showResults(wikiActivity.getString(R.string.wiki_no_browser, WikiLibrary.buildDownloadUrl(download, j)));
        }
        return Unit.INSTANCE;
    }
}
