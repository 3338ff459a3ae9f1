/*
 * Builds a new fixed list of seven setup steps on each call, in list order. Each step carries an
 * "open settings" link made by SetupActivity.createStepPair. The numbers passed to SetupCallback
 * and SettingsCheckFunction select behaviour inside those classes.
 */
package app.ui;

import app.valnolio.R;
import app.valnolio.SetupActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class UndoStepsFactory implements Function0 {
    @Override public final Object invoke() {
        // The step keys become part of the preference keys StepCheckListener saves, so renaming
        // one loses the ticks already stored under it.
        return CollectionsKt.listOf(new UndoStep[] {
			new UndoStep("airplane", R.string.undo_airplane, R.string.undo_airplane_text, new SettingsCheckFunction(27), CollectionsKt.listOf(SetupActivity.createStepPair(R.string.open_settings, new SetupCallback(2)))),
			new UndoStep("brightness", R.string.undo_brightness, R.string.undo_brightness_text, new SetupCallback(3), CollectionsKt.listOf(SetupActivity.createStepPair(R.string.open_settings, new SetupCallback(4)))),
			new UndoStep("timeout", R.string.undo_timeout, R.string.undo_timeout_text, new SetupCallback(5), CollectionsKt.listOf(SetupActivity.createStepPair(R.string.open_settings, new SetupCallback(6)))),
			new UndoStep("powersave", R.string.undo_powersave, R.string.undo_powersave_text, new SetupCallback(7), CollectionsKt.listOf(SetupActivity.createStepPair(R.string.open_settings, new SetupCallback(8)))),
			new UndoStep("location", R.string.undo_location, R.string.undo_location_text, new SetupCallback(9), CollectionsKt.listOf(SetupActivity.createStepPair(R.string.open_settings, new SetupCallback(10)))),
			new UndoStep("sync", R.string.undo_sync, R.string.undo_sync_text, new SettingsCheckFunction(28), CollectionsKt.listOf(SetupActivity.createStepPair(R.string.open_settings, new SettingsCheckFunction(29)))),
			new UndoStep("home", R.string.undo_home, R.string.undo_home_text, new SetupCallback(0), CollectionsKt.listOf(SetupActivity.createStepPair(R.string.open_settings, new SetupCallback(1))))
        });
    }
}
