/*
 * One Function0 class serves every main-menu entry of MainActivity, with kind picking the action
 * when invoke runs. Most kinds start another activity with an explicit Intent: kinds 11 and 12
 * open NotesActivity with a kind extra of notes or contacts, kind 14 opens the dialer, and kind 16
 * and above open variant intents from UiHelper. Kind 0 undoes emergency setup by clearing
 * preference flags, possibly leaving lock task mode, disabling the home alias, resetting
 * preferences and recreating the activity. Kind 10 hides the status view and refreshes. Every
 * branch returns Unit.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.valnolio.AlarmActivity;
import app.valnolio.AppsActivity;
import app.valnolio.ChecklistsActivity;
import app.valnolio.CompassActivity;
import app.valnolio.FamilyActivity;
import app.valnolio.LightActivity;
import app.valnolio.MagnifierActivity;
import app.valnolio.MainActivity;
import app.valnolio.MapsActivity;
import app.valnolio.NotesActivity;
import app.valnolio.SosActivity;
import app.valnolio.WikiActivity;
import app.valnolio.support.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuAction implements Function0 {
    public final MainActivity activity;
    /**
     * Selects the branch in invoke; 17 and any higher value behave like the default branch.
     */
    public final int kind;

    public MainMenuAction(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    /**
     * Runs the action for kind on the stored activity; exceptions from starting activities
     * propagate, except in the branches wrapped in try.
     */
    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        int i = this.kind;
        switch (i) {
            case 0: {
                Intrinsics.checkNotNullParameter(mainActivity, "a");
                // Emergency is cleared first; both flags live in the settings preferences file in
                // private mode, and apply updates the in-memory values at once while writing to
                // disk in the background.
                mainActivity.getSharedPreferences("settings", 0).edit().putBoolean("emergency", false).apply();
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("settings", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                sharedPreferences.edit().putBoolean("dim", false).apply();
                // Lock task mode is left only when it is active and AppUtils does not report it as
                // required; a failure to stop it is swallowed.
                if (AppUtils.isLockTaskActive(mainActivity) && !AppUtils.isLockTaskRequired(mainActivity)) {
                    try {
                        mainActivity.stopLockTask();
                    } catch (Exception e) {
                        // leaving lock task mode is best effort
                    }
                }
                // The alias is addressed by class name within this package, so the name must match
                // a component declared for the app.
                ComponentName homeAlias = new ComponentName(mainActivity.getPackageName(), "app.valnolio.HomeAlias");
                try {
                    // disable the home alias without killing the app
                    mainActivity.getPackageManager().setComponentEnabledSetting(homeAlias, 2, 1);
                } catch (Exception e) {
                    // ignored
                }
                // Setup preferences are reset before the undo variant launches, and recreate then
                // rebuilds the main screen from the cleared flags.
                UiHelper.resetSetupPreferences(mainActivity, "undo");
                mainActivity.startActivity(UiHelper.createVariantIntent(mainActivity, "undo"));
                mainActivity.recreate();
                return Unit.INSTANCE;
            }
            case 1:
                // Kind 1 shows the same mode dialog that SwitchClickListener opens when no mode is
                // stored.
                mainActivity.showModeDialog();
                return Unit.INSTANCE;
            case 2:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                // Kinds 2 to 9 each start one tool activity by explicit class.
                mainActivity.startActivity(new Intent(mainActivity, LightActivity.class));
                return Unit.INSTANCE;
            case 3:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, SosActivity.class));
                return Unit.INSTANCE;
            case 4:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, AlarmActivity.class));
                return Unit.INSTANCE;
            case 5:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, CompassActivity.class));
                return Unit.INSTANCE;
            case 6:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, MapsActivity.class));
                return Unit.INSTANCE;
            case 7:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, ChecklistsActivity.class));
                return Unit.INSTANCE;
            case 8:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, WikiActivity.class));
                return Unit.INSTANCE;
            case 9:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, MagnifierActivity.class));
                return Unit.INSTANCE;
            case 10: {
                View statusView = mainActivity.statusView;
                // The status field must already be set; reaching this point before that throws
                // UninitializedPropertyAccessException naming status.
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                // GONE hides the view and frees its layout space before the refresh.
                statusView.setVisibility(View.GONE);
                mainActivity.refresh();
                return Unit.INSTANCE;
            }
            case 11: {
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                // The kind extra tells NotesActivity which list to show; kind 12 uses the same
                // activity with contacts.
                Intent intent = new Intent(mainActivity, NotesActivity.class).putExtra("kind", "notes");
                Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                mainActivity.startActivity(intent);
                return Unit.INSTANCE;
            }
            case 12: {
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                Intent intent = new Intent(mainActivity, NotesActivity.class).putExtra("kind", "contacts");
                Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                mainActivity.startActivity(intent);
                return Unit.INSTANCE;
            }
            case 13:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, FamilyActivity.class));
                return Unit.INSTANCE;
            case 14:
                try {
                    // ACTION_DIAL opens the dialer with 112 filled in and does not place the call
                    // itself.
                    mainActivity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:112")));
                } catch (Exception e) {
                    // no dialer available
                }
                return Unit.INSTANCE;
            case 15:
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                mainActivity.startActivity(new Intent(mainActivity, AppsActivity.class));
                return Unit.INSTANCE;
            case 16:
                // Kind 16 opens the setup variant; every other unmatched kind opens the emergency
                // variant.
                mainActivity.startActivity(UiHelper.createVariantIntent(mainActivity, "setup"));
                return Unit.INSTANCE;
            default:
                mainActivity.startActivity(UiHelper.createVariantIntent(mainActivity, "emergency"));
                return Unit.INSTANCE;
        }
    }
}
