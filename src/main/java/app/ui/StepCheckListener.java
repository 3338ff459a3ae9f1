/*
 * Saves a setup step's checkbox state in the "settings" preferences, then asks SetupActivity to
 * rebuild its list. The key is "setup_", plus the prefix UiHelper.variantPrefix gives for the
 * current return mode, plus the step key, so each return mode keeps its own ticks. Unchecking
 * stores false rather than removing the key.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.valnolio.SetupActivity;

public final class StepCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox checkBox;
    public final SetupActivity activity;
    public final UndoStep step;

    public StepCheckListener(CheckBox checkBox, SetupActivity activity, UndoStep step) {
        this.checkBox = checkBox;
        this.activity = activity;
        this.step = step;
    }

    @Override public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Context context = this.checkBox.getContext();

        SetupActivity activity = this.activity;

        String prefix = UiHelper.variantPrefix(activity.getReturnMode());
        String key = prefix + this.step.key;

        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("setup_" + key, isChecked).apply();

        activity.refreshStepList();
    }
}
