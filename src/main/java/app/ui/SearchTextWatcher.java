/*
 * Debounces search on MainActivity: each edit cancels any pending searchRunnable and reposts it
 * 300 ms later, so the search runs only after typing pauses that long.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.valnolio.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final EditText searchField;

    public SearchTextWatcher(EditText editText, MainActivity mainActivity) {
        this.searchField = editText;
        this.activity = mainActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // debounce the search while the user is typing
        Handler handler = this.searchField.getHandler();
        ActionTask actionTask = this.activity.searchRunnable;
        handler.removeCallbacks(actionTask);
        // The same runnable instance must be used for both calls, or removeCallbacks would not
        // cancel the earlier post.
        this.searchField.getHandler().postDelayed(actionTask, 300);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
