/*
 * Persists one checklist item's tick in the "checklists" preferences under
 * "<checklistId>:<index>". It stores true when checked and removes the key when unchecked, so an
 * absent key means unticked, and the reset in ClickAction can clear a whole list by prefix.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ChecklistCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox checkBox;
    public final String checklistId;
    public final int itemIndex;

    public ChecklistCheckListener(CheckBox checkBox, String checklistId, int itemIndex) {
        this.checkBox = checkBox;
        this.checklistId = checklistId;
        this.itemIndex = itemIndex;
    }

    @Override public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Context context = checkBox.getContext();

        SharedPreferences prefs = context.getSharedPreferences("checklists", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String checklistId = this.checklistId;
        int itemIndex = this.itemIndex;

        if (isChecked) {
            // Without the colon, list "a" item 31 and list "a3" item 1 would both become "a31".
            editor.putBoolean(checklistId + ":" + itemIndex, true);
        } else {
            editor.remove(checklistId + ":" + itemIndex);
        }
        editor.apply();
    }
}
