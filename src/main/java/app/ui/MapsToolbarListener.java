/*
 * Handles the two buttons above the map list, chosen by kind. Kind 0 opens a download web page in
 * an external app, and any other kind starts the system document picker to import a map file.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.valnolio.MapsActivity;
import app.valnolio.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** The two buttons above the map list: open the download page and import a file. */
public final class MapsToolbarListener implements Function1 {
    public final int kind;
    public final MapsActivity activity;

    public MapsToolbarListener(MapsActivity mapsActivity, int i) {
        this.kind = i;
        this.activity = mapsActivity;
    }

    @Override
    public final Object invoke(Object arg) {
        View internal = (View) arg;
        MapsActivity activity = this.activity;
        int kind = this.kind;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(internal, "it");
                // The page is not opened while wasRecentlyResumed returns true; if no app can
                // handle the link, the click does nothing.
                if (!activity.wasRecentlyResumed()) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://maps-download.example/download.html#karten")));
                    } catch (Exception ignored) {
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(internal, "it");
                Intent type = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
                Intrinsics.checkNotNullExpressionValue(type, "setType(...)");
                try {
                    // The chosen document comes back to the activity's result callback under
                    // request code 7.
                    activity.startActivityForResult(type, 7);
                } catch (Exception e) {
                    // Without a picker, the status line shows why and is made visible; statusView
                    // must already be set, or the else branches throw.
                    TextView text = activity.statusView;
                    if (text != null) {
                        text.setText(activity.getString(R.string.maps_no_picker));
                        View view = activity.statusView;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
