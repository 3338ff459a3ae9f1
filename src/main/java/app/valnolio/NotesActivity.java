/*
 * Plain-text editor for one file in the app's internal files directory, chosen by the "kind"
 * extra, which defaults to "notes". Kind "contacts" changes the title and hint and adds an
 * emergency-numbers header. onCreate loads the file into the editor, and onPause writes the editor
 * back to the file, deleting the file when the text is empty. The editor and file fields set in
 * onCreate are what onPause reads.
 */
package app.valnolio;


import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.ViewUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class NotesActivity extends BaseActivity {
   public EditText editor;
   public File file;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String kind = this.getIntent().getStringExtra("kind");
      if (kind == null) {
         kind = "notes";
      }

      // The kind becomes the file name: "contacts" maps to contacts.txt and the default to
      // notes.txt.
      this.file = new File(this.getFilesDir(), kind.concat(".txt"));
      boolean contacts = kind.equals("contacts");
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      String title = this.getString(contacts ? R.string.tool_contacts : R.string.tool_notes);
      layout.addView(UiHelper.createHeader(this, title, new ActivityFinisher(11, this)));
      if (contacts) {
         TextView numbers = UiHelper.createTextView(this, 18.0F, R.color.accent, true);
         numbers.setText(this.getString(R.string.emergency_numbers));
         int numbersPadding = UiHelper.toPixels(numbers.getContext(), 16);
         numbers.setPadding(numbersPadding, 0, numbersPadding, ViewUtils.dpToPixels(numbers, "getContext(...)", 8));
         layout.addView(numbers, UiHelper.matchWidthParams());
      }

      EditText text = new EditText(this);
      SharedPreferences prefs = text.getContext().getSharedPreferences("settings", 0);
      // The size comes from the "settings" preferences under "text_sp", defaulting to 20;
      // setTextSize(float) treats it as sp.
      text.setTextSize(prefs.getInt("text_sp", 20));
      text.setTextColor(UiHelper.getColor(text.getContext(), R.color.text));
      text.setHintTextColor(UiHelper.getColor(text.getContext(), R.color.text_dim));
      text.setHint(this.getString(contacts ? R.string.contacts_hint : R.string.notes_hint));
      // 48 is Gravity.TOP, so text starts at the top of the tall, weighted field instead of its
      // centre.
      text.setGravity(48);
      text.setBackgroundResource(R.drawable.search_field);
      int padding = UiHelper.toPixels(text.getContext(), 12);
      text.setPadding(padding, padding, padding, padding);
      // multi-line text with sentence capitalisation
      text.setInputType(147457);
      text.setSingleLine(false);
      // With no file the editor starts empty and the hint shows.
      if (this.file.exists()) {
         text.setText(FilesKt.readText(this.file, Charsets.UTF_8));
      }

      this.editor = text;
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1.0F);
      int margin = UiHelper.toPixels(this, 12);
      params.setMargins(margin, 0, margin, margin);
      layout.addView(text, params);
      this.setContentView(layout);
   }

   @Override
   public final void onPause() {
      super.onPause();
      String content = this.editor.getText().toString();
      // Saving runs on every pause. Empty text deletes the file instead of writing an empty one,
      // so the next open shows the hint again.
      if (content.length() == 0) {
         this.file.delete();
      } else {
         FilesKt.writeText(this.file, content, Charsets.UTF_8);
      }
   }
}
