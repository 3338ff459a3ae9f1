/*
 * Tests for the step lists of SetupActivity in its setup, emergency and undo variants, each opened
 * from a tile on the main screen. System state is faked through the Settings providers and
 * Robolectric shadows, and each step's status is read from the screen's texts. assertStep relies
 * on those texts being one view per line in screen order. The "settings" preferences carry the
 * mode, the emergency flag and one tick key per step and variant.
 */
package app.valnolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.widget.CheckBox;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The setup, emergency and undo step lists (SetupActivity), opened from the main screen's tiles. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = ctx.getSharedPreferences("settings", 0);

    /** The main screen of a spare phone ("drawer" mode), its "Prepare the phone" tile followed. */
    private SetupActivity openSetup(MainActivity main) {
        Ui.click(main, "Prepare the phone");
        return Ui.follow(main, SetupActivity.class);
    }

    private SetupActivity openSetup() {
        // The "Prepare the phone" tile is the one the drawer mode shows, so the mode is stored
        // before the main screen opens.
        settings.edit().putString("mode", "drawer").commit();
        return openSetup(Ui.open(MainActivity.class));
    }

    /** The step's title, then its text, then {@code next} (its status or its first action tile). */
    private static void assertStep(String texts, String title, String next) {
        // (?s) lets ".*" span lines; exactly one non-empty line must sit between the title and
        // next, as in "Airplane mode\n<text>\nDone\n".
        assertTrue(title + " → " + next + " in:\n" + texts, texts.matches("(?s).*\n" + title + "\n[^\n]+\n" + next + "\n.*"));
    }

    /**
     * Runs main-looper work that falls due within the next 600 ms; the pin tests call it before
     * reading the step's status.
     */
    private static void idle600ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void setupListShowsEachStepWithItsStatus() {
        ContentResolver cr = ctx.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Manual brightness 51 of 255 is 20 %, shown as "Brightness 20 %"; the timeout of 60000 ms
        // shows as "60 s".
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 51);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        shadowOf(ctx.getSystemService(LocationManager.class)).setLocationEnabled(false);
        String texts = Ui.texts(openSetup());
        assertStep(texts, "Airplane mode", "Done");
        assertStep(texts, "Low brightness", "Brightness 20 %");
        assertStep(texts, "Dim this app", "Not done yet");
        assertStep(texts, "Short screen timeout", "Screen timeout: 60 s");
        assertStep(texts, "Battery saver", "Not done yet");
        assertStep(texts, "Location off", "Done");
        // Steps with no readable status show their first action tile, "Open settings", right after
        // the text.
        assertStep(texts, "Auto-sync off", "Open settings");
        assertStep(texts, "Remove unneeded apps", "Open settings");
        assertStep(texts, "Start screen", "Not done yet");
        assertStep(texts, "Pin the app", "Not done yet");
        assertStep(texts, "Charge regularly", "No full charge recorded yet");
        assertTrue(texts, texts.endsWith("\nKiosk mode\nIf this app is set up as device owner, the phone stays locked in this app.\n"));
    }

    @Test
    public void tickingAStepKeepsItForThatVariant() {
        settings.edit().putString("mode", "drawer").putBoolean("emergency", true).commit();
        MainActivity main = Ui.open(MainActivity.class);
        SetupActivity setup = openSetup(main);
        // Ticking a step in the setup variant stores "setup_brightness".
        Ui.find(setup, "Low brightness").performClick(); // a CheckBox: Ui.click would climb to a clickable parent
        assertTrue(((CheckBox) Ui.find(setup, "Low brightness")).isChecked());
        assertTrue(settings.getBoolean("setup_brightness", false));

        Ui.click(main, "Emergency steps");
        SetupActivity emergency = Ui.follow(main, SetupActivity.class);
        // The emergency variant keeps its own ticks: brightness ticked in setup is unticked here,
        // and its keys take the "setup_emergency_" prefix.
        assertFalse(((CheckBox) Ui.find(emergency, "Low brightness")).isChecked());
        Ui.find(emergency, "Airplane mode").performClick();
        assertTrue(settings.getBoolean("setup_emergency_airplane", false));
        assertFalse(settings.contains("setup_airplane"));
    }

    @Test
    public void actionOpensItsSettingsScreenOrTheFallback() {
        SetupActivity setup = openSetup();
        // With activity checks on, starting an intent that no activity resolves fails, so only the
        // registered settings screens can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        register(Settings.ACTION_WIRELESS_SETTINGS);
        // The airplane step is the first with an "Open settings" tile; only the wireless screen is
        // registered so far.
        Ui.click(setup, "Open settings"); // airplane mode settings missing: the wireless settings open
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        register(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        Ui.click(setup, "Open settings");
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
    }

    /**
     * Adds a fake settings activity and an intent filter with the DEFAULT category, which implicit
     * startActivity requires for a match.
     */
    private void register(String action) {
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        ComponentName settingsScreen = new ComponentName("com.android.settings", action);
        pm.addActivityIfNotPresent(settingsScreen);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(settingsScreen, filter);
    }

    @Test
    public void dimTurnsBrightnessDownOnEveryScreenAndBack() {
        SetupActivity setup = openSetup();
        Ui.click(setup, "Dim on / off");
        // Dimming sets 0.05 both on this window and on a screen opened afterwards; switching it
        // off goes back to -1, the no-override value.
        assertEquals(0.05f, setup.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0.05f, Ui.open(NotesActivity.class).getWindow().getAttributes().screenBrightness, 0f);
        assertStep(Ui.texts(setup), "Dim this app", "Done");
        Ui.click(setup, "Dim on / off");
        assertEquals(-1f, setup.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(-1f, Ui.open(NotesActivity.class).getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void chargeStepAddsACalendarEvent() {
        SetupActivity setup = openSetup();
        // The reminder should start 90 days from now; the check allows 60 s either way.
        long due = System.currentTimeMillis() + Duration.ofDays(90).toMillis();
        Ui.click(setup, "Add a reminder to the calendar");
        Intent insert = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // The event repeats every three months as an all-day event.
        assertEquals("FREQ=MONTHLY;INTERVAL=3", insert.getStringExtra(CalendarContract.Events.RRULE));
        assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
        assertEquals(due, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0), 60_000);
    }

    @Test
    public void pinStepStartsAndStopsLockTask() {
        SetupActivity setup = openSetup();
        ActivityManager am = setup.getSystemService(ActivityManager.class);
        Ui.click(setup, "Pin / unpin now");
        // Pinning puts the task into locked mode; the status reads "Done" only after the 600 ms
        // idle.
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());
        idle600ms();
        assertStep(Ui.texts(setup), "Pin the app", "Done");
        Ui.click(setup, "Pin / unpin now");
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
    }

    @Test
    public void asDeviceOwnerKioskStepLeavesKioskMode() {
        ComponentName admin = new ComponentName(ctx, KioskAdmin.class);
        DevicePolicyManager dpm = ctx.getSystemService(DevicePolicyManager.class);
        // Made device owner before the step list opens, so the kiosk step shows as set up.
        shadowOf(dpm).setDeviceOwner(admin);
        SetupActivity setup = openSetup();
        assertStep(Ui.texts(setup), "Kiosk mode", "Kiosk mode is set up");
        ActivityManager am = setup.getSystemService(ActivityManager.class);
        Ui.click(setup, "Pin / unpin now"); // as device owner: this app alone may lock the screen
        // As device owner, pinning first allows exactly this package for lock task.
        assertArrayEquals(new String[] {ctx.getPackageName()}, dpm.getLockTaskPackages(admin));
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());
        Ui.click(setup, "Leave kiosk mode");
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
        // Leaving kiosk mode both unlocks the task and clears the allowed packages.
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
        idle600ms();
    }

    @Test
    public void emergencyShowsItsSubsetAndLeavingItTheUndoList() {
        // Daily mode, so the main screen offers the "Emergency mode" tile used here.
        settings.edit().putString("mode", "daily").commit();
        MainActivity main = Ui.open(MainActivity.class);
        Ui.click(main, "Emergency mode");
        String texts = Ui.texts(Ui.follow(main, SetupActivity.class));
        // The nine steps that must appear in the emergency list; removing apps, charging and kiosk
        // are checked as absent below.
        for (String step : new String[] {"Airplane mode", "Low brightness", "Dim this app", "Short screen timeout",
                "Battery saver", "Location off", "Auto-sync off", "Start screen", "Pin the app"}) {
            assertTrue(step, texts.contains("\n" + step + "\n"));
        }
        assertFalse(texts, texts.contains("Remove unneeded apps") || texts.contains("Charge regularly") || texts.contains("Kiosk mode"));

        // A new main screen, which now offers the leave tile because emergency mode is on.
        main = Ui.open(MainActivity.class);
        Ui.click(main, "Leave emergency mode");
        texts = Ui.texts(Ui.follow(main, SetupActivity.class));
        assertTrue(texts, texts.contains("\nBack to normal\n"));
        // The undo steps must appear in this order, each reversing its emergency step; dimming has
        // no undo step.
        assertTrue(texts, texts.matches("(?s).*\nAirplane mode off\n.*\nNormal brightness\n.*\nNormal screen timeout\n.*"
                + "\nBattery saver off\n.*\nLocation on\n.*\nAuto-sync on\n.*\nPrevious start screen\n.*"));
        assertFalse(texts, texts.contains("Dim this app"));
        assertFalse(settings.getBoolean("emergency", true));
    }
}
