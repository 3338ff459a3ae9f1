package app.ui;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import kotlin.jvm.internal.Intrinsics;

/** Keeps a view inside the visible area: pads it by the system bars, display cutout and keyboard. */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.ime());
        Intrinsics.checkNotNullExpressionValue(bars, "getInsets(...)");
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // Returning CONSUMED keeps child views from also receiving these insets. This padding
        // replaces any padding set in the layout.
        return WindowInsets.CONSUMED;
    }
}
