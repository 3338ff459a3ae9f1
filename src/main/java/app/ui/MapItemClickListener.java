/*
 * Click action for one entry of the map list: kind 0 opens the map screen for the entry's file,
 * and any other kind asks for confirmation before deleting it. The delete itself is done by a
 * DialogClickListener of kind 0, once the positive button is pressed.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.valnolio.MapActivity;
import app.valnolio.MapsActivity;
import app.valnolio.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Opens a map, or asks before deleting it, depending on the kind. */
public final class MapItemClickListener implements Function1 {
    public final int kind;
    public final MapsActivity activity;
    public final MapRegion item;

    public MapItemClickListener(MapsActivity mapsActivity, MapRegion place, int i) {
        this.kind = i;
        this.activity = mapsActivity;
        this.item = place;
    }

    @Override
    public final Object invoke(Object arg) {
        View internal = (View) arg;
        MapRegion item = this.item;
        MapsActivity activity = this.activity;
        int kind = this.kind;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(internal, "it");
                String name = item.file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                Intrinsics.checkNotNullParameter(activity, "ctx");
                Intent intent = new Intent(activity, MapActivity.class);
                // Only the file name is passed in the extra, not the full path.
                intent.putExtra("file", name);
                Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                activity.startActivity(intent);
                break;
            default:
                Intrinsics.checkNotNullParameter(internal, "it");
                // The message includes the region title; the cancel button has no listener and
                // just dismisses the dialog.
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.maps_delete_confirm, item.title)).setPositiveButton(R.string.maps_delete, new DialogClickListener(item, activity, 0)).setNegativeButton(R.string.cancel, null).show();
                break;
        }
        // Returns Unit because the listener is used as a Kotlin function that takes the clicked
        // view.
        return Unit.INSTANCE;
    }
}
