/*
 * Click action for the wiki screen's options, chosen by action: 0 toggles image display, and any
 * other value opens the system document picker for a file of any type.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.valnolio.R;
import app.valnolio.WikiActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WikiOptionAction implements Function1 {
    public final int action;
    public final WikiActivity activity;

    public WikiOptionAction(WikiActivity wikiActivity, int i) {
        this.action = i;
        this.activity = wikiActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.action) {
            case 0:
                WikiActivity wikiActivity = this.activity;
                Intrinsics.checkNotNullParameter((View) obj, "it");
                boolean imagesEnabled = WikiLibrary.imagesEnabled(wikiActivity);
                // The stored flag is set to the inverse of its current value, then
                // showResults(null) redraws the screen.
                wikiActivity.getSharedPreferences("wiki", 0).edit().putBoolean("images", !imagesEnabled).apply();
                wikiActivity.showResults(null);
                return Unit.INSTANCE;
            default:
                WikiActivity wikiActivity2 = this.activity;
                Intrinsics.checkNotNullParameter((View) obj, "it");
                Intent type = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
                Intrinsics.checkNotNullExpressionValue(type, "setType(...)");
                try {
                    // The picker result returns to the activity under request code 8. If no app
                    // can handle OPEN_DOCUMENT, a message is shown instead.
                    wikiActivity2.startActivityForResult(type, 8);
                } catch (Exception unused) {
                    wikiActivity2.showResults(wikiActivity2.getString(R.string.maps_no_picker));
                }
                return Unit.INSTANCE;
        }
    }
}
