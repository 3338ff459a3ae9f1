/*
 * Handles the search field's editor action: hides the soft keyboard, takes focus off the field and
 * runs the activity's search at once.
 */
package app.ui

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.valnolio.MainActivity

class MainSearchEditorListener(
    val searchField: EditText,
    val activity: MainActivity,
) : TextView.OnEditorActionListener {
    /**
     * Neither actionId nor the key event is checked, so every editor action the field reports ends
     * in a search.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val activity = this.activity
        val input = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        input.hideSoftInputFromWindow(activity.searchField.windowToken, 0)
        searchField.clearFocus()
        activity.updateSearch()
        // Returning true consumes the action, so the default editor-action handling does not also
        // run.
        return true
    }
}
