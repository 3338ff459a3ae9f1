/*
 * Tests for the home screen: tool and topic tiles, the 112 dial, search over the bundled articles,
 * emergency and mode choice, language and the battery line. Clicks go through the Ui helper, and
 * any screen the home screen starts is read from the activity shadow rather than really launched.
 * State reaches the app through the shared "settings" preferences and through statics that fresh()
 * resets before every test.
 */
package app.valnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.core.SurvivalTopics;
import app.core.SystemState;
import app.ui.Hit;
import app.ui.LibraryDatabase;
import app.ui.UiHelper;
import app.valnolio.support.AppUtils;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The home screen: its tiles, the search over the bundled articles, the modes, the language and the battery line. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The application is new per test, so these preferences start empty until fresh() writes the
     * language.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The same "settings" file the app reads: writing "lang" or "mode" here changes what the next
     * opened screen shows.
     */
    private final SharedPreferences settings = ctx.getSharedPreferences("settings", 0);

    /**
     * Runs before every test so each starts with no cached database, an empty battery history and
     * English strings.
     */
    @Before
    public void fresh() {
        // Statics outlive a test; each test has a new application and files dir.
        LibraryDatabase.instance = null;
        LibraryDatabase.initialized = false;
        // A fresh tracker, so the battery test's first reading is not compared with one left over
        // from an earlier test.
        MainActivity.batteryTrack = new SystemState(0L, -1L, 0, 0.0);
        // commit() writes synchronously, so the setting is in place before any screen is created.
        settings.edit().putString("lang", "en").commit();
    }

    /**
     * Sets AppUtils.cachedUnlocked before the screen is created, then runs it through create,
     * start and resume; the controller is returned so tests can pause and resume it later.
     */
    private static ActivityController<MainActivity> start() {
        AppUtils.cachedUnlocked = true;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Clicks the view showing the label's text and returns the intent the click started, as
     * recorded by the shadow.
     */
    private static Intent clicked(MainActivity main, int label) {
        Ui.click(main, main.getString(label));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachToolTileOpensItsScreen() {
        MainActivity main = Ui.open(MainActivity.class);
        // labels and screens are matched by index; both the notes and the contacts tiles lead to
        // NotesActivity.
        int[] labels = {R.string.tool_light, R.string.tool_sos, R.string.tool_alarm, R.string.tool_compass, R.string.tool_maps,
                R.string.tool_checklists, R.string.tool_wiki, R.string.tool_magnifier, R.string.tool_notes, R.string.tool_contacts,
                R.string.tool_family, R.string.tool_apps, R.string.main_unlock};
        Class<?>[] screens = {LightActivity.class, SosActivity.class, AlarmActivity.class, CompassActivity.class, MapsActivity.class,
                ChecklistsActivity.class, WikiActivity.class, MagnifierActivity.class, NotesActivity.class, NotesActivity.class,
                FamilyActivity.class, AppsActivity.class, UnlockActivity.class};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(screens[i].getName(), clicked(main, labels[i]).getComponent().getClassName());
        }
    }

    @Test
    public void dial112OpensTheDialer() {
        Intent dial = clicked(Ui.open(MainActivity.class), R.string.main_call_112);
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }

    @Test
    public void eachTopicTileOpensItsTopic() {
        MainActivity main = Ui.open(MainActivity.class);
        for (Object topic : SurvivalTopics.topics) {
            // Each topic's tile is found by its localized title and must pass the topic string on
            // as the "topic" extra.
            Intent next = clicked(main, UiHelper.topicTitleRes((String) topic));
            assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(topic, next.getStringExtra("topic"));
        }
    }

    @Test
    public void searchFindsAnArticleByABodyWordAndOpensIt() {
        MainActivity main = Ui.open(MainActivity.class);
        // "Cloth," is in the body only; upper case and the comma must not matter.
        main.searchField.setText("Cloth,");
        // Runs the search as the keyboard's search key would.
        main.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results can arrive after this call returns, so the test waits until the adapter has any
        // rows before counting them.
        Ui.waitFor(() -> main.resultAdapter.getCount() > 0);
        assertEquals(1, main.resultAdapter.getCount());
        assertEquals(View.GONE, main.home.getVisibility());
        View row = main.resultAdapter.getView(0, null, main.resultList);
        // Builds the first row from the adapter and clicks it as the list would; the article body
        // loads later, so its text is awaited too.
        main.resultList.performItemClick(row, 0, 0);
        ArticleActivity article = Ui.follow(main, ArticleActivity.class);
        Ui.waitFor(() -> article.body.getText().toString().contains("Making water safe to drink"));
    }

    @Test
    public void germanQueryFoldsUmlautsAndSharpS() {
        // Switched to German before the screen opens, so the German articles are searched.
        settings.edit().putString("lang", "de").commit();
        MainActivity main = Ui.open(MainActivity.class);
        // The bodies say "Kühlschrank" and "gießen"; the index and the query fold both alike.
        String[][] cases = {{"KUEHLSCHRANK", "Notvorrat"}, {"giessen", "Wasser trinkbar machen"}};
        for (String[] c : cases) {
            main.searchField.setText(c[0]);
            main.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Each query must give exactly one hit, whose title is the second element of its case.
            Ui.waitFor(() -> main.resultAdapter.getCount() > 0);
            Hit hit = (Hit) main.resultAdapter.items.get(0);
            assertEquals(1, main.resultAdapter.getCount());
            assertEquals(c[1], hit.title);
            // A long body is cut around the first match, marked with an ellipsis on both ends.
            assertTrue(hit.snippet, hit.snippet.startsWith("…") && hit.snippet.endsWith("…"));
        }
    }

    @Test
    public void clearingTheQueryShowsTheMenuAgain() {
        MainActivity main = Ui.open(MainActivity.class);
        // A query with no matches still hides the home menu.
        main.searchField.setText("zzqx");
        main.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, main.home.getVisibility());
        // An empty query restores the menu, hides the result list and brings the tool tiles back.
        main.searchField.setText("");
        main.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, main.home.getVisibility());
        assertEquals(View.GONE, main.resultList.getVisibility());
        Ui.find(main, main.getString(R.string.tool_light));
    }

    @Test
    public void enterAndLeaveEmergencyMode() {
        ActivityController<MainActivity> c = start();
        Intent steps = clicked(c.get(), R.string.main_enter_emergency);
        // Entering emergency mode stores the flag and starts the step list as the "emergency"
        // variant.
        assertTrue(settings.getBoolean("emergency", false));
        assertEquals("emergency", steps.getStringExtra("variant"));
        // A pause and resume, as on return from the started step list, comes before the leave tile
        // is looked for.
        c.pause().resume();
        Intent undo = clicked(c.get(), R.string.main_leave_emergency);
        assertFalse(settings.getBoolean("emergency", true));
        assertEquals("undo", undo.getStringExtra("variant"));
        Ui.find(c.get(), c.get().getString(R.string.main_enter_emergency));
        assertFalse(Ui.texts(c.get()).contains(c.get().getString(R.string.main_leave_emergency)));
    }

    @Test
    public void chooseTheDailyAndTheDrawerMode() {
        ActivityController<MainActivity> c = start();
        // The positive button picks "daily", which hides the setup tile; the negative picks
        // "drawer", which starts the step list as "setup" and shows the tile.
        chooseMode(c.get(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("daily", settings.getString("mode", ""));
        assertFalse(Ui.texts(c.get()).contains(c.get().getString(R.string.main_setup)));
        chooseMode(c.get(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("drawer", settings.getString("mode", ""));
        assertEquals("setup", shadowOf(c.get()).getNextStartedActivity().getStringExtra("variant"));
        Ui.find(c.get(), c.get().getString(R.string.main_setup));
    }

    /**
     * Opens the mode dialog, presses the given button and idles so work posted by the choice runs
     * before the test checks it.
     */
    private static void chooseMode(MainActivity main, int button) {
        Ui.click(main, main.getString(R.string.main_mode));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        Ui.idle();
    }

    @Test
    public void languageTileSwitchesToGerman() {
        ActivityController<MainActivity> c = start();
        // The language tile reads "Deutsch" in English; after the switch the screen shows German
        // labels and offers "English" instead.
        Ui.click(c.get(), "Deutsch");
        assertEquals("de", settings.getString("lang", ""));
        Ui.find(c.get(), "Licht");
        Ui.find(c.get(), "English");
    }

    @Test
    @Config(instrumentedPackages = "app.valnolio.MainActivity") // its System.currentTimeMillis() then follows the test clock
    public void batteryLineShowsTheLevelThenTheDrain() {
        // Scale 100 makes the level a direct percentage: level 80 shows "Battery 80 %".
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 100);
        ctx.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 80));
        TextView line = Ui.find(Ui.open(MainActivity.class), "Battery 80 %");
        assertEquals("Battery 80 %", line.getText().toString());
        // The drop is measured across two separate screens: 80 % an hour ago and 70 % now give 10
        // points per hour, shown as "10.0 % per hour".
        ctx.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 70));
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Ui.find(Ui.open(MainActivity.class), "Battery 70 % · uses about 10.0 % per hour");
    }
}
