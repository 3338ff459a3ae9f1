package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.valnolio.MapsActivity;
import app.valnolio.R;

/** The two buttons above the map list: open the download page and import a file. */
public final class MapsToolbarListener implements t.l {
    public final int kind;
    public final MapsActivity activity;

    public MapsToolbarListener(MapsActivity mapsActivity, int i) {
        this.kind = i;
        this.activity = mapsActivity;
    }

    @Override
    public final Object a(Object arg) {
        View internal = (View) arg;
        MapsActivity activity = this.activity;
        int kind = this.kind;
        int flag = MapsActivity.DEFAULT_FLAG;
        switch (kind) {
            case 0:
                u.c_2.e(internal, "it");
                // The download page opens only when no maps are installed. Otherwise this button
                // does nothing.
                if (!activity.hasMapsInstalled()) {
                    try {
                        // If no app can handle the VIEW intent, the click is silently ignored.
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://maps-download.example/download.html#karten")));
                    } catch (Exception ignored) {
                    }
                }
                break;
            default:
                u.c_2.e(internal, "it");
                Intent type = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
                u.c_2.d(type, "setType(...)");
                try {
                    // Request code 7 identifies this picker's result when it returns to the
                    // activity.
                    activity.startActivityForResult(type, 7);
                } catch (Exception e) {
                    TextView text = activity.statusView;
                    if (text != null) {
                        // Shown when no document picker is available. Throws if the status view
                        // has not been set yet.
                        text.setText(activity.getString(R.string.maps_no_picker));
                        View view = activity.statusView;
                        if (view != null) {
                            view.setVisibility(0);
                        } else {
                            u.c_2.g("status");
                            throw null;
                        }
                    } else {
                        u.c_2.g("status");
                        throw null;
                    }
                }
                break;
        }
        return j.f_2.c;
    }
}
