/*
 * Smoke tests over the manifest and resources: every declared activity is built and shown, the
 * German setting reaches the home screen, and the checklist list's rows and back tile respond. The
 * default locale is JVM-wide and outlives a test, so resetLocale puts it back to English after
 * each one.
 */
package app.valnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import app.valnolio.support.AppUtils;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest, resources and the view helper: every screen opens, in either language. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenInTheManifestOpensWithItsResources() throws Exception {
        // Set before any screen is built, as MainTest's start() also does.
        AppUtils.cachedUnlocked = true;
        ActivityInfo[] activities = ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The manifest declares exactly 20 activities; adding or removing one changes this count.
        assertEquals(20, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            // Each screen is created with a bare explicit intent and no extras, then run through
            // create, start and resume.
            Activity a = Robolectric.buildActivity(cls, new Intent(ctx, cls)).setup().get();
            assertNotNull(info.name, a.getWindow().getDecorView());
        }
    }

    @Test
    public void germanSettingShowsTheMainScreenInGerman() {
        ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lang", "de").commit();
        Ui.find(Ui.open(MainActivity.class), "Checklisten");
    }

    @Test
    public void headerTitleRowsAndBackTileAnswerClicks() {
        ChecklistsActivity list = Ui.open(ChecklistsActivity.class);
        Ui.find(list, ctx.getString(R.string.tool_checklists));
        // The "0 of " counters appear only after the lists load, so the test waits for them before
        // clicking one.
        Ui.waitFor(() -> Ui.texts(list).contains("0 of "));
        Ui.click(list, "0 of ");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ChecklistActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("id"));
        Ui.click(list, "\u2190");
        assertTrue(list.isFinishing());
    }
}
