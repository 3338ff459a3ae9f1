/*
 * A Function2 that takes a label and a Function0 action, builds a tile through UiHelper whose
 * clicks go to a NavClickHandler wrapping that action, and adds it to the container at full width
 * and a fixed height. Each call adds one more tile to the same container.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.valnolio.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class MenuButtonAdder implements Function2 {
    public final LinearLayout container;
    public final MainActivity activity;

    public MenuButtonAdder(LinearLayout linearLayout, MainActivity mainActivity) {
        this.container = linearLayout;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String label = (String) obj;
        Function0 action = (Function0) obj2;
        Intrinsics.checkNotNullParameter(label, "label");
        TextView tile = UiHelper.instance.createTile(this.activity, label, new NavClickHandler(action, 1));
        MainActivity mainActivity = this.activity;
        // Height is 72 through scaledPixels, and margins are 4 on each
        // side except 12 on top, through toPixels.
        LinearLayout.LayoutParams marginLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.scaledPixels(mainActivity, 72));
        int pixels = UiHelper.toPixels(mainActivity, 4);
        // Margins are set in left, top, right, bottom order, so only the top margin gets 12.
        marginLp.setMargins(pixels, UiHelper.toPixels(mainActivity, 12), pixels, pixels);
        this.container.addView(tile, marginLp);
        return Unit.INSTANCE;
    }
}
