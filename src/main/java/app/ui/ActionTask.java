/*
 * Runs one deferred UI action chosen by kind and casts target to the type that kind expects. Kind
 * 0 invokes a Kotlin callback, 1 lights the torch, 2 refreshes the search, 3 closes the database
 * of every layer on a map view, and 4 refreshes the setup steps. Any other value, negative
 * included, starts a wiki search. Pairing a kind with the wrong target type throws
 * ClassCastException when the task runs.
 */
package app.ui;

import app.valnolio.LightActivity;
import app.valnolio.MainActivity;
import app.valnolio.SetupActivity;
import app.valnolio.WikiActivity;
import kotlin.jvm.functions.Function0;

/** Runs small deferred UI actions for the app's screens. */
public final class ActionTask implements Runnable {
    public final int kind;
    public final Object target;

    /** Creates a task for a deferred UI action. */
    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> ((Function0) target).invoke();
            case 1 -> {
                LightActivity activity = (LightActivity) target;
                // Acts only while the torch is off, so the LED button is refreshed only when the
                // state really changes.
                if (!activity.torch.torchOn) {
                    activity.torch.setTorch(true);
                    activity.updateLedButton();
                }
            }
            case 2 -> ((MainActivity) target).updateSearch();
            case 3 -> {
                MapView view = (MapView) target;
                var it = view.layers.iterator();
                while (it.hasNext()) {
                    ((ArticleDatabase) it.next()).database.close();
                }
            }
            case 4 -> ((SetupActivity) target).refreshStepList();
            default -> ((WikiActivity) target).startSearch();
        }
    }
}
