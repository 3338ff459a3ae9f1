/*
 * A Function1 that takes the clicked View, with kind choosing one of three main-screen options:
 * open UnlockActivity, switch on emergency mode and launch its variant, or flip the stored
 * language and recreate. The view is only checked for null and is not otherwise used.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.valnolio.MainActivity;
import app.valnolio.UnlockActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MainOptionAction implements Function1 {
    public final MainActivity activity;
    public final int kind;

    public MainOptionAction(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        MainActivity mainActivity = this.activity;
        int i = this.kind;
        View view = (View) obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "it");
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, UnlockActivity.class));
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter(view, "it");
                Intrinsics.checkNotNullParameter(mainActivity, "a");
                // Sets the emergency flag before resetting setup preferences and launching the
                // emergency variant, the reverse of the undo branch in MainMenuAction.
                mainActivity.getSharedPreferences("settings", 0).edit().putBoolean("emergency", true).apply();
                UiHelper.resetSetupPreferences(mainActivity, "emergency");
                mainActivity.startActivity(UiHelper.createVariantIntent(mainActivity, "emergency"));
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(view, "it");
                // switch between German and English
                String language = mainActivity.currentLanguage().equals("de") ? "en" : "de";
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("settings", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                sharedPreferences.edit().putString("lang", language).apply();
                mainActivity.recreate();
                return Unit.INSTANCE;
        }
    }
}
