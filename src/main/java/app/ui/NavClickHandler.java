/*
 * Adapts a no-argument action into a one-argument view click callback. It checks that the clicked
 * view is non-null, runs the wrapped action, and returns Unit.
 */
package app.ui;

import android.view.View;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click callback for a view that runs the wrapped {@link Function0}.
 */
public final class NavClickHandler implements Function1 {
    public final int mode;
    public final Function0 action;

    public NavClickHandler(Function0 action, int i) {
        this.mode = i;
        this.action = action;
    }

    @Override
    public final Object invoke(Object obj) {
        Function0 action = this.action;
        // The outcome is identical for any mode value.
        switch (this.mode) {
            case 0:
                // checkNotNullParameter throws on a null view, so the action runs only for a real
                // click target.
                Intrinsics.checkNotNullParameter((View) obj, "it");
                action.invoke();
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter((View) obj, "it");
                action.invoke();
                return Unit.INSTANCE;
            case 2:
                Intrinsics.checkNotNullParameter((View) obj, "it");
                action.invoke();
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter((View) obj, "it");
                action.invoke();
                return Unit.INSTANCE;
        }
    }
}
