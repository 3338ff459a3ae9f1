/*
 * Starts a wiki search on any editor action from the search field, hiding the keyboard first.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import app.valnolio.WikiActivity;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final WikiActivity activity;

    public SearchEditorListener(WikiActivity wikiActivity) {
        this.activity = wikiActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        WikiActivity wikiActivity = this.activity;
        wikiActivity.hideKeyboard();
        wikiActivity.startSearch();
        // Returning true marks the action as handled, so the editor's default handling of that
        // action does not run.
        return true;
    }
}
