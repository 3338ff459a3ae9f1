/*
 * Handles a pick from the list of map files: the tapped index selects a MapRegion, and its file
 * name is passed to the map picker activity.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import app.valnolio.FamilyEditActivity;
import app.valnolio.support.AppUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class MapChoiceListener implements DialogInterface.OnClickListener {
    public final FamilyEditActivity activity;
    public final ArrayList places;
    public final int requestCode;

    public MapChoiceListener(FamilyEditActivity familyEditActivity, ArrayList arrayList, int i) {
        this.activity = familyEditActivity;
        this.places = arrayList;
        this.requestCode = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the position in the dialog list, which MapPickListener fills in the same order
        // as places, so the index addresses the matching region directly.
        String name = ((MapRegion) this.places.get(which)).file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        Activity familyEditActivity = this.activity;
        // Both coordinates are passed as null, so the picker gets only the map name; the result
        // returns under requestCode, 41 or 42 as chosen by MapPickListener.
        familyEditActivity.startActivityForResult(AppUtils.buildMapPickIntent(familyEditActivity, name, null, null), this.requestCode);
    }
}
