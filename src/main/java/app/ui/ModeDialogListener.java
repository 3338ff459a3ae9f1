/*
 * Dialog button listener that stores the chosen home mode in the settings preferences and
 * recreates MainActivity: kind 0 stores daily, and any other kind stores drawer and starts the
 * setup variant first.
 */
package app.ui;

import android.content.DialogInterface;

import app.valnolio.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ModeDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ModeDialogListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.getSharedPreferences("settings", 0).edit().putString("mode", "daily").apply();
                mainActivity.recreate();
                return;
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                // The which argument is ignored in both branches, so kind alone decides the stored
                // mode.
                mainActivity.getSharedPreferences("settings", 0).edit().putString("mode", "drawer").apply();
                mainActivity.startActivity(UiHelper.createVariantIntent(mainActivity, "setup"));
                mainActivity.recreate();
                return;
        }
    }
}
