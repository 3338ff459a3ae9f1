package app.valnolio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.valnolio.support.AppUtils;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: open a screen behind the licence check, find and click views by their text. */
public final class Ui {
    private Ui() {}

    /** Opens a screen as unlocked: the licence state is set here, in test code only. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        AppUtils.cachedUnlocked = true;
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Opens the screen that {@code from} started last, which must be of class {@code cls}. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        if (!cls.getName().equals(next.getComponent().getClassName())) fail("started " + next.getComponent());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The first shown TextView (or button) whose text contains {@code text}. */
    public static TextView find(Activity a, String text) {
        TextView v = find(a.getWindow().getDecorView(), text);
        if (v == null) fail("no view with text \"" + text + "\" in:\n" + texts(a));
        return v;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view with that text, or its nearest ancestor that takes clicks (a row). */
    public static void click(Activity a, String text) {
        View v = find(a, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Every shown text on the screen, one a line. */
    public static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until {@code done} holds, while background threads work (10 s at most). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
