/*
 * One click listener type for several views, with kind selecting the target's type and the action:
 * kind 0 turns off the screen light of a LightActivity, kind 1 routes a tap on MainActivity's
 * banner, and any other kind forwards the clicked view to a Function1. The banner route depends on
 * the banner's text and the stored mode.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.valnolio.FamilyActivity;
import app.valnolio.LightActivity;
import app.valnolio.MainActivity;
import app.valnolio.R;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SwitchClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((LightActivity) target).setScreenLight(false);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                SharedPreferences prefs = mainActivity.getSharedPreferences("settings", 0);
                // A missing mode reads as empty, which leads to the mode dialog below.
                String mode = prefs.getString("mode", "");
                if (mode == null) {
                    mode = "";
                }
                TextView textView = mainActivity.bannerView;
                if (textView != null) {
                    // The banner's current text is compared with the family banner string, so what
                    // the banner shows decides which screen opens.
                    boolean areEqual = Intrinsics.areEqual(textView.getText().toString(), mainActivity.getString(R.string.family_banner));
                    if (areEqual) {
                        mainActivity.startActivity(new Intent(mainActivity, FamilyActivity.class));
                        return;
                    } else if (mode.equals("")) {
                        mainActivity.showModeDialog();
                        return;
                    } else if (mode.equals("daily")) {
                        mainActivity.startActivity(UiHelper.createVariantIntent(mainActivity, "emergency"));
                        return;
                    } else {
                        mainActivity.startActivity(UiHelper.createVariantIntent(mainActivity, "setup"));
                        return;
                    }
                } else {
                    // Throws, naming banner, when the banner view has not been set yet.
                    Intrinsics.throwUninitializedPropertyAccessException("banner");
                    throw null;
                }
            default:
                ((Function1) target).invoke(view);
                return;
        }
    }
}
