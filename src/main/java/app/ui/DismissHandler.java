package app.ui;

import android.content.DialogInterface;

import app.valnolio.FamilyActivity;

/** Calls the activity's refresh once the share dialog is dismissed. */
public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final FamilyActivity activity;

    public DismissHandler(FamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // This runs on every dismissal, whether by Close, back or touching outside, so refresh is
        // never skipped.
        this.activity.refresh();
    }
}
