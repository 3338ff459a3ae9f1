/*
 * Dialog button handler that clears one of the two meet points of the family edit screen and then
 * refreshes its labels.
 */
package app.ui;

import android.content.DialogInterface;

import app.valnolio.FamilyEditActivity;

public final class ClearPointListener implements DialogInterface.OnClickListener {
    public final int which;
    public final FamilyEditActivity activity;

    public ClearPointListener(int point, FamilyEditActivity familyEditActivity) {
        this.which = point;
        this.activity = familyEditActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int point = this.which;
        FamilyEditActivity familyEditActivity = this.activity;
        // Only 1 selects meetPoint1; any other value, not just 2, clears meetPoint2.
        if (point == 1) {
            familyEditActivity.meetPoint1 = null;
        } else {
            familyEditActivity.meetPoint2 = null;
        }
        // Labels are refreshed after the field is nulled, so the screen shows the cleared point.
        familyEditActivity.updateLabels();
    }
}
