/*
 * Base for the app's activities. Before any resources load, it swaps in a context whose locale
 * comes from the saved "lang" setting. On create, it sends the user to UnlockActivity when the
 * lock is on and AppUtils reports no valid code. On every resume it records the time and applies
 * the window brightness from the "dim" setting. startActivity and finish are final and drop the
 * transition animation, so every switch made through them is instant.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import app.valnolio.UnlockActivity;
import app.valnolio.support.AppUtils;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
    /**
     * Set to true in the only constructor, so the unlock check in onCreate runs unless a subclass
     * overrides isLockEnabled.
     */
    public final boolean lockEnabled;

    public BaseActivity() {
        lockEnabled = true;
    }

    public boolean isLockEnabled() { return lockEnabled; }
    public long lastResumeMillis;
    // True within 800 ms after the last onResume.
    public final boolean wasRecentlyResumed() { return SystemClock.uptimeMillis() - lastResumeMillis < 800; }
    /**
     * Runs before onCreate, so every resource lookup uses the chosen locale. With no saved
     * language, a German system locale gives "de" and any other, such as French, gives "en". It
     * also replaces the process-wide default Locale.
     */
    @Override public final void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String lang = preferences.getString("lang", null);
        if (lang == null) lang = Locale.getDefault().getLanguage().equals("de") ? "de" : "en";

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Configuration config = newBase.getResources().getConfiguration();
        Configuration newConfig = new Configuration(config);
        newConfig.setLocale(locale);

        super.attachBaseContext(newBase.createConfigurationContext(newConfig));
    }

    @Override public final void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override public final void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launches the unlock screen through the superclass method rather than this class's
        // override, then closes this activity.
        if (isLockEnabled() && !AppUtils.isUnlockCodeValid(this)) {
            super.startActivity(new Intent(this, UnlockActivity.class));
            finish();
        }

        // From API 35 the insets listener is attached to the content root, and an insets pass is
        // requested so that it runs at once.
        if (Build.VERSION.SDK_INT >= 35) {
            View rootView = findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.setOnApplyWindowInsetsListener(new InsetsPaddingListener());
                rootView.requestApplyInsets();
            }
        }
    }

    /**
     * Uses the same fallback as attachBaseContext, so the interface language and the language
     * passed to queries agree.
     */
    public final String getLang() {
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        String saved = prefs.getString("lang", null);
        if (saved != null) return saved;

        return Locale.getDefault().getLanguage().equals("de") ? "de" : "en";
    }

    // Near-minimum brightness when dimming is on, otherwise -1 (system default).
    public final float getDimBrightness() {
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        boolean dim = prefs.getBoolean("dim", false);

        if (dim) return 0.05f;
        else     return -1f;
    }

    
    public final void applyBrightness() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // -1 lets the window follow the system brightness; 0.05 overrides it to 5%.
        params.screenBrightness = getDimBrightness();
        getWindow().setAttributes(params);
    }

    @Override public void onResume() {
        super.onResume();
        // Recorded on each resume so wasRecentlyResumed can reject taps that arrive within 800 ms.
        // Applying brightness here picks up a "dim" setting changed elsewhere.
        lastResumeMillis = SystemClock.uptimeMillis();
        applyBrightness();
    }
}
