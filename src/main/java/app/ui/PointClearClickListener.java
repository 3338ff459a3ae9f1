/*
 * Click handler that asks for confirmation before clearing meet point 1 or 2; the clearing itself
 * is done by ClearPointListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import app.valnolio.FamilyEditActivity;
import app.valnolio.R;

public final class PointClearClickListener implements View.OnClickListener {
    public final int which;
    public final FamilyEditActivity activity;

    public PointClearClickListener(int i, FamilyEditActivity familyEditActivity) {
        this.which = i;
        this.activity = familyEditActivity;
    }

    @Override
    public final void onClick(View view) {
        int point = this.which;
        FamilyEditActivity familyEditActivity = this.activity;
        // When the chosen point is already null the click does nothing. Cancel dismisses the
        // dialog without changes.
        if ((point == 1 ? familyEditActivity.meetPoint1 : familyEditActivity.meetPoint2) != null) {
            new AlertDialog.Builder(familyEditActivity).setMessage(R.string.family_point_clear).setPositiveButton(R.string.family_remove, new ClearPointListener(point, familyEditActivity)).setNegativeButton(R.string.cancel, null).show();
        }
    }
}
