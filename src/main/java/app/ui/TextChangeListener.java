/*
 * Text watcher whose mode picks the reaction after each edit. Mode 0 has SosActivity recompute its
 * code; any other mode treats the owner as WikiActivity and debounces its search. The owner must
 * be the type the mode expects, or the cast fails. Only afterTextChanged acts.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import app.valnolio.SosActivity;
import app.valnolio.WikiActivity;

public final class TextChangeListener implements TextWatcher {
    public final int mode;
    public final BaseActivity owner;

    public TextChangeListener(BaseActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override public final void afterTextChanged(Editable s) {
        switch (this.mode) {
            case 0: {
                ((SosActivity) this.owner).updateCode();
                return;
            }
            default: {
                WikiActivity activity = (WikiActivity) this.owner;

                Handler mainHandler = activity.mainHandler;
                Runnable runnable = activity.searchRunnable;

                // Debounce: restart the delayed search on every edit.
                mainHandler.removeCallbacks(runnable);
                // Example: keys typed 100 ms apart each cancel the pending search, so it runs
                // once, 300 ms after the last key.
                mainHandler.postDelayed(runnable, 300L);
                return;
            }
        }
    }
}
