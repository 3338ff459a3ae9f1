/*
 * Boots the app in Robolectric's simulated runtime with native graphics rendering. It follows the
 * chain of activities that starts from the launcher intent, then dumps the visible text of the
 * last screen to standard output and renders its decor view into a 480 by 800 PNG. The optional
 * language value is written before any activity is built, so the first screen already reads it.
 * resolve turns each started intent into a concrete activity class, and print walks the view tree
 * recursively.
 */
package app.valnolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start command (see README): hosts the app under Robolectric, opens the launcher activity,
 *  follows each activity a screen starts, prints the screen's texts and saves target/screen.png.
 *  -Dlang=de stores the app's own language setting first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The empty default leaves the stored preferences untouched unless -Dlang is passed.
        String lang = System.getProperty("lang", "");
        if (!lang.isEmpty()) {
            // commit writes synchronously, so the value is on disk before the first activity reads
            // the settings.
            ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lang", lang).commit();
        }
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity activity = null;
        // Stops when a screen starts nothing or after ten screens, so a chain of screens that keep
        // starting each other cannot loop forever; activity ends as the last screen built.
        for (int i = 0; intent != null && i < 10; i++) {
            // setup drives create, start and resume, so a startActivity call made in any of them
            // is already recorded when the next line reads it.
            activity = Robolectric.buildActivity(resolve(ctx, intent), intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root);
        // Exact specs force the whole tree to the bitmap's size whatever the views ask for;
        // measure and layout must both run before draw or nothing has a size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Context ctx, Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        android.content.pm.ActivityInfo info = ctx.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        if (info.targetActivity != null) name = info.targetActivity;
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are dropped so blank labels and fields print no lines.
            if (t != null && t.length() > 0) System.out.println("  " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
