/*
 * Runnable that writes a fixed count of copied bytes into the maps screen's status line, in whole
 * megabytes.
 */
package app.ui;

import android.widget.TextView;

import app.valnolio.MapsActivity;
import app.valnolio.R;
import kotlin.jvm.internal.Intrinsics;

/** Shows how much of the map has been copied so far, in megabytes. */
public final class CopyProgressTask implements Runnable {
    public final MapsActivity activity;
    public final long bytesCopied;

    public CopyProgressTask(MapsActivity mapsActivity, long bytesCopied) {
        this.activity = mapsActivity;
        this.bytesCopied = bytesCopied;
    }

    @Override
    public final void run() {
        MapsActivity activity = this.activity;
        TextView text = activity.statusView;
        if (text != null) {
            // Divides by 1,000,000 and truncates, so 2,999,999 bytes shows as 2; statusView must
            // already be set, or the else branch throws.
            text.setText(activity.getString(R.string.maps_copying, Integer.valueOf((int) (this.bytesCopied / 1000000))));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
    }
}
