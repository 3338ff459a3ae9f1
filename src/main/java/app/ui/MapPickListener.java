/*
 * Click handler that lets the user place meet point 1 or 2 on a map. It reads the current point
 * and lists the map files through AppUtils.findMbtilesFiles. It then either launches the map
 * picker directly or first shows a chooser whose selection MapChoiceListener handles. The picker
 * result arrives in the activity under request code 41 for point 1 and 42 otherwise.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import app.valnolio.FamilyEditActivity;
import app.valnolio.R;
import app.valnolio.support.AppUtils;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public final class MapPickListener implements Function1 {
    public final FamilyEditActivity activity;
    public final int which;

    public MapPickListener(int i, FamilyEditActivity familyEditActivity) {
        this.activity = familyEditActivity;
        this.which = i;
    }

    @Override
    public final Object invoke(Object obj) {
        Pair pair;
        MapRegion place = null;
        Intrinsics.checkNotNullParameter((View) obj, "it");
        final FamilyEditActivity familyEditActivity0 = this.activity;
        // Clicks are ignored while wasRecentlyResumed is true.
        if (familyEditActivity0.wasRecentlyResumed()) {
            return Unit.INSTANCE;
        }
        final int point = this.which;
        if (point == 1) {
            pair = familyEditActivity0.meetPoint1;
        } else {
            pair = familyEditActivity0.meetPoint2;
        }
        final ArrayList findMbtilesFiles = AppUtils.findMbtilesFiles(familyEditActivity0);
        // With no map files there is nothing to choose from, so only an informational dialog with
        // an OK button is shown.
        if (findMbtilesFiles.isEmpty()) {
            new AlertDialog.Builder(familyEditActivity0).setMessage(R.string.family_no_maps).setPositiveButton(android.R.string.ok, null).show();
            return Unit.INSTANCE;
        }
        final int requestCode = point == 1 ? 41 : 42;
        // An existing point is used to look up a map that contains it; findTileSourceAt may still
        // return null.
        if (pair != null) {
            place = AppUtils.findTileSourceAt(familyEditActivity0, ((Number) pair.getFirst()).doubleValue(), ((Number) pair.getSecond()).doubleValue());
        }
        // The chooser is skipped when a containing map was found or exactly one map exists; for
        // example, with three maps and no point set, the list dialog appears.
        if (place != null || findMbtilesFiles.size() == 1) {
            String name = (place != null ? place : (MapRegion) findMbtilesFiles.get(0)).file.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // The existing point's two values are forwarded so the picker can start there; both
            // are null when no point is set yet.
            familyEditActivity0.startActivityForResult(AppUtils.buildMapPickIntent(familyEditActivity0, name, pair != null ? (Double) pair.getFirst() : null, pair != null ? (Double) pair.getSecond() : null), requestCode);
        } else {
            AlertDialog.Builder title = new AlertDialog.Builder(familyEditActivity0).setTitle(R.string.family_choose_map);
            // Dialog items are the map titles in the same order as findMbtilesFiles, which
            // MapChoiceListener relies on when it indexes places by position.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(findMbtilesFiles, 10));
            Iterator it = findMbtilesFiles.iterator();
            while (it.hasNext()) {
                arrayList.add(((MapRegion) it.next()).title);
            }
            title.setItems((CharSequence[]) arrayList.toArray(new String[0]), new MapChoiceListener(familyEditActivity0, findMbtilesFiles, requestCode)).show();
        }
        return Unit.INSTANCE;
    }
}
