package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.valnolio.MapActivity;
import app.valnolio.MapsActivity;
import app.valnolio.R;

/** Opens a map, or asks before deleting it, depending on the kind. */
public final class MapItemClickListener implements t.l {
    public final int kind;
    public final MapsActivity activity;
    public final Place item;

    public MapItemClickListener(MapsActivity mapsActivity, Place place, int i) {
        this.kind = i;
        this.activity = mapsActivity;
        this.item = place;
    }

    @Override
    public final Object a(Object arg) {
        View internal = (View) arg;
        Place item = this.item;
        MapsActivity activity = this.activity;
        int kind = this.kind;
        int flag = MapsActivity.DEFAULT_FLAG;
        switch (kind) {
            case 0:
                u.c_2.e(internal, "it");
                String name = item.file.getName();
                u.c_2.d(name, "getName(...)");
                u.c_2.e(activity, "ctx");
                Intent intent = new Intent(activity, MapActivity.class);
                intent.putExtra("file", name);
                u.c_2.d(intent, "putExtra(...)");
                activity.startActivity(intent);
                break;
            default:
                u.c_2.e(internal, "it");
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.maps_delete_confirm, item.label)).setPositiveButton(R.string.maps_delete, new DialogClickListener(item, activity, 0)).setNegativeButton(R.string.cancel, null).show();
                break;
        }
        return j.f_2.c;
    }
}
