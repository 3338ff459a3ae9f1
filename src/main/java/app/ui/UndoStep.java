/*
 * Immutable description of one setup step. It holds the key that StepCheckListener folds into its
 * preference key, title and text string resources, an action function and a list of extra links.
 */
package app.ui;

import kotlin.jvm.functions.Function1;

import java.util.List;

public final class UndoStep {
    public final String key;
    public final int titleRes;
    public final int textRes;
    public final Function1 action;
    public final List extraLinks;

    public UndoStep(String key, int titleRes, int textRes, Function1 action, List extraLinks) {
        this.key = key;
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.action = action;
        this.extraLinks = extraLinks;
    }
}
