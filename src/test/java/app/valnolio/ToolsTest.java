/*
 * Robolectric tests for four tool screens: the alarm siren, the compass dial, the magnifier's
 * camera hand-off and the launcher app list. Each test opens its screen through Ui.open, which
 * marks the app as unlocked, then drives the screen with a touch, sensor events or package-manager
 * entries. It checks the result through shown texts, started intents, audio state, or the calls
 * made on a recording canvas. Timed steps move forward by idling the main looper for fixed spans,
 * and waits on background work poll through Ui.waitFor.
 */
package app.valnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Alarm, compass, magnifier and apps screens. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Robolectric's application, used for system services, shared preferences and the shadowed
     * package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a lone ACTION_DOWN at 0,0 with time 0 and no matching up event, so the alarm controls
     * are driven by the press alone and not by a click.
     */
    private static void down(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void holdStartsSirenAndTouchStopsItAndRestoresVolume() {
        AlarmActivity a = Ui.open(AlarmActivity.class);
        AudioManager audio = a.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // Starts from a low alarm volume of 2, so the test can check both that holding raises it
        // to the stream maximum and that stopping puts back exactly 2.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        down(Ui.find(a, a.getString(R.string.alarm_hold)));
        // Moves the looper clock 800 ms ahead so that delayed work posted by the hold runs before
        // the volume is read.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // The track may only be created and reach PLAYING after further looper runs or background
        // work, so its state is polled rather than asserted at once.
        Ui.waitFor(() -> a.track != null && a.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        down(Ui.find(a, a.getString(R.string.alarm_stop)));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Once stopped, the stop cover must no longer show among the visible texts.
        assertFalse(Ui.texts(a).contains(a.getString(R.string.alarm_stop)));
        Ui.waitFor(() -> a.track == null);
    }

    @Test
    public void sirenThatCannotPlayClearsTheStopCover() {
        // Makes AudioTrack.play throw IllegalStateException in this test, so the screen must clear
        // its playing flag and hide the stop control by itself.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        AlarmActivity a = Ui.open(AlarmActivity.class);
        down(Ui.find(a, a.getString(R.string.alarm_hold)));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Ui.waitFor(() -> !a.playing && !Ui.texts(a).contains(a.getString(R.string.alarm_stop)));
    }

    /** Draws the dial and returns its labels and the rotations applied. */
    private static List<String> draw(View dial) {
        // Records drawn labels and rotate calls in call order; the 400x400 layout gives the dial a
        // size, and the bitmap canvas gives drawing a target.
        List<String> drawn = new ArrayList<>();
        dial.layout(0, 0, 400, 400);
        dial.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void rotate(float degrees) {
                // Rounded to whole degrees so that float error from the sensor math, such as
                // -89.99996, still compares as -90.
                drawn.add("rotate " + Math.round(degrees));
            }
        });
        return drawn;
    }

    @Test
    public void sensorReadingTurnsDial() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The rotation-vector sensor is registered with the shadow manager before the screen
        // opens, so the activity finds it and can listen to it.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(sensor);
        CompassActivity a = Ui.open(CompassActivity.class);
        // With no reading yet, N is drawn first with no rotation, and the rotate calls before E, S
        // and W carry 90, 180 and 270.
        assertEquals("[N, rotate 90, E, rotate 180, S, rotate 270, W]", draw(a.compass).toString());
        // turned 90 degrees to the east about the vertical axis
        float s = (float) Math.sqrt(0.5);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, -s, s}).build());
        // The first drawing call is now a -90 rotation, made before the N label.
        assertEquals("rotate -90", draw(a.compass).get(0));
        // Pausing must unregister the activity as a sensor listener.
        a.onPause();
        assertFalse(shadowOf(sensors).hasListener(a));
    }

    @Test
    public void germanDialShowsO() {
        // commit writes the language synchronously, so the screen reads "de" when it opens and
        // shows O for east.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lang", "de").commit();
        CompassActivity a = Ui.open(CompassActivity.class);
        // Rotate entries are filtered out, leaving only the four labels in drawing order.
        assertEquals("[N, O, S, W]", draw(a.compass).stream().filter(t -> !t.startsWith("rotate")).toList().toString());
    }

    @Test
    public void magnifierOpensCameraAppOrSaysNone() {
        // With activity checking on, starting an intent that nothing resolves throws, so the first
        // click succeeds only by showing the no-camera toast instead.
        shadowOf(app).checkActivities(true);
        MagnifierActivity a = Ui.open(MagnifierActivity.class);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Ui.click(a, a.getString(R.string.magnifier_open));
        assertEquals(a.getString(R.string.magnifier_no_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Once a resolver for the capture action exists, the same click must start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("cam", "Camera"));
        Ui.click(a, a.getString(R.string.magnifier_open));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
    }

    /**
     * Builds a minimal launcher entry with class name pkg.Main and a fixed label that takes the
     * place of a resource label.
     */
    private ResolveInfo app(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void appsListsOtherLauncherAppsByLabelAndTapStartsOne() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Entries are added with beta first and include this app's own package, so the list must
        // reorder them and leave itself out.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, app("org.b", "beta"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, app("org.a", "Alpha"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, app(app.getPackageName(), "Self"));
        AppsActivity a = Ui.open(AppsActivity.class);
        View root = a.getWindow().getDecorView();
        // A ListView creates its rows only during layout, so the decor view is measured and laid
        // out at 480x800 before the texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        String texts = Ui.texts(a);
        assertTrue(texts, texts.contains("Alpha\nbeta\n") && !texts.contains("Self"));
        // Climbs from the label to its row and then to the list that holds the row.
        ListView list = (ListView) ((View) Ui.find(a, "beta").getParent()).getParent();
        // Position 1 is beta after sorting, so org.b.Main must start; the item listener still runs
        // with a null row view.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("org.b.Main", started.getComponent().getClassName());
        // The started intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
