/*
 * Tests for the torch and screen-light screen and the Morse SOS screen, driven by simulated
 * touches, clicks and main-looper time. addFlashCamera registers a fake camera with a flash, so
 * torch state can be read back from the CameraManager shadow; a test that skips it takes the
 * no-LED path. Delayed work only runs when pass() idles the looper, so long-press timing and Morse
 * steps can be checked to the millisecond.
 */
package app.valnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/** Light and SOS screens: torch, screen light, Morse display and flashing. */
@RunWith(RobolectricTestRunner.class)
public class LightSosTest {
    /**
     * Adds camera id "0" whose characteristics report a flash, and returns the manager whose
     * shadow answers getTorchMode("0"); the tests call it before opening the screen.
     */
    private static CameraManager addFlashCamera() {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", c);
        return cameras;
    }

    /**
     * Builds one event at (0,0) with times 0 and sends it through dispatchTouchEvent, so the
     * view's touch listeners run as for a real finger.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Moves the main-looper clock forward by ms and runs everything that falls due, which is the
     * only way posted delays fire here.
     */
    private static void pass(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void holdingLedTileTurnsTorchOnAndTapTurnsItOff() {
        CameraManager cameras = addFlashCamera();
        LightActivity a = Ui.open(LightActivity.class);
        TextView led = Ui.find(a, a.getString(R.string.light_led_on));
        touch(led, MotionEvent.ACTION_DOWN);
        // At 700 ms the label is unchanged, so the hold has not yet counted; 100 ms more (800 ms
        // in all) passes the threshold before release.
        pass(700);
        assertEquals(a.getString(R.string.light_led_on), led.getText().toString());
        pass(100);
        touch(led, MotionEvent.ACTION_UP);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(a.getString(R.string.light_led_off), led.getText().toString());
        // A quick tap with no time passing switches the torch back off and restores the first
        // label.
        touch(led, MotionEvent.ACTION_DOWN);
        touch(led, MotionEvent.ACTION_UP);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(a.getString(R.string.light_led_on), led.getText().toString());
    }

    @Test
    public void withoutFlashCameraNoLedHintShows() {
        LightActivity a = Ui.open(LightActivity.class);
        Ui.find(a, a.getString(R.string.light_no_led));
        // With no flash camera the LED toggle label must be absent altogether.
        assertFalse(Ui.texts(a).contains(a.getString(R.string.light_led_on)));
    }

    @Test
    public void screenLightGoesOnFromTileAndOffByTapOrBack() {
        LightActivity a = Ui.open(LightActivity.class);
        String end = a.getString(R.string.light_tap_to_end);
        pass(800);
        Ui.click(a, a.getString(R.string.light_screen));
        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        // While lit, the window is forced to full brightness and keeps the screen on; both are
        // cleared again when the light ends.
        assertEquals(1.0f, lp.screenBrightness, 0);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Ui.click(a, end);
        assertFalse(Ui.texts(a).contains(end));
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Ui.click(a, a.getString(R.string.light_screen));
        // Back ends the screen light but leaves the activity open.
        a.onBackPressed();
        assertFalse(Ui.texts(a).contains(end));
        assertFalse(a.isFinishing());
    }

    @Test
    public void typingShowsMorseCodeAndTableListsCodes() {
        SosActivity a = Ui.open(SosActivity.class);
        Ui.find(a, "... --- ...");
        // Expected result ".- . -... / ..... ... ...": Ä becomes A then E, b is -..., the double
        // space gives a single word gap "/", 5 is ....., and ẞ becomes S S.
        a.input.setText("Äb  5ẞ");
        Ui.find(a, ".- . -... / ..... ... ...");
        String table = Ui.find(a, "A   .-").getText().toString();
        // 36 lines are 26 letters plus 10 digits, each letter followed by three spaces and its
        // code.
        assertEquals(36, table.split("\n").length);
        assertTrue(table.contains("Z   --..") && table.contains("0   -----"));
    }

    @Test
    public void startFlashesScreenAndLedInMorseTimingAndStopEndsIt() {
        CameraManager cameras = addFlashCamera();
        SosActivity a = Ui.open(SosActivity.class);
        a.input.setText("e t");
        pass(800);
        Ui.click(a, a.getString(R.string.sos_start));
        // E T: on 1 unit, off 7, on 3, off 7 (one unit is 300 ms), then again
        boolean[] on = {true, false, true, false, true};
        long[] units = {1, 7, 3, 7, 1};
        // Each step is checked at its start, again 1 ms before it ends and then crosses into the
        // next; the off step after E, for example, lasts 7 × 300 = 2100 ms and is checked at 0 and
        // 2099 ms.
        for (int i = 0; i < on.length; i++) {
            assertEquals(on[i] ? Color.WHITE : Color.BLACK, ((ColorDrawable) a.flash.getBackground()).getColor());
            assertEquals(on[i], shadowOf(cameras).getTorchMode("0"));
            pass(units[i] * 300 - 1);
            assertEquals(on[i] ? Color.WHITE : Color.BLACK, ((ColorDrawable) a.flash.getBackground()).getColor());
            pass(1);
        }
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0);
        Ui.click(a, a.getString(R.string.sos_stop));
        // 5000 ms is longer than any step, so nothing scheduled before Stop can still flip the
        // screen or torch; brightness -1 is the window's no-override value.
        pass(5000);
        assertEquals(Color.BLACK, ((ColorDrawable) a.flash.getBackground()).getColor());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0);
        Ui.find(a, a.getString(R.string.sos_start));
    }
}
