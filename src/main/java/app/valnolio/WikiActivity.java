package app.valnolio;

import app.ui.ActionTask;
import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.MainThreadTask;
import app.ui.SearchEditorListener;
import app.ui.TextChangeListener;
import app.ui.UiHelper;
import app.ui.WikiBackgroundTask;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Lists the added encyclopedia files with the download offer, and searches their titles while the
 * search field holds text.
 */
public final class WikiActivity extends BaseActivity {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by TextChangeListener 300 ms after the last edit; runs startSearch().
     */
    public final Runnable searchRunnable = new ActionTask(5, this);
    /**
     * The trimmed query the shown hits belong to; "" while the book list is shown.
     */
    public String currentQuery = "";
    public EditText searchField;
    /**
     * Not attached here: WikiPageBuilder adds it above the list when there is a message.
     */
    public TextView status;
    public LinearLayout contentLayout;

    /**
     * One decimal in decimal gigabytes, e.g. 4.4 gives "4.4 GB" in every device language.
     */
    public static String formatSizeGb(double gb) {
        return String.format(Locale.ROOT, "%.1f GB", gb);
    }

    public TextView createBodyText(String text) {
        TextView view = UiHelper.createStyledText(UiHelper.instance, this, 18.0F, 0, 12);
        view.setText(text);
        view.setLineSpacing(0.0F, 1.15F);
        view.setPadding(0, UiHelper.toPixels(this, 4), 0, 0);
        return view;
    }

    public void hideKeyboard() {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Searches the titles for the current text off the main thread, or shows the book list again
     * when the field is empty.
     */
    public void startSearch() {
        mainHandler.removeCallbacks(searchRunnable);
        currentQuery = searchField.getText().toString().trim();
        if (currentQuery.length() == 0) {
            showResults(null);
        } else {
            new Thread(new WikiBackgroundTask(this, currentQuery, 0)).start();
        }
    }

    /**
     * Rebuilds the book list, with the message above it unless it is null.
     */
    public void showResults(String message) {
        new Thread(new WikiBackgroundTask(this, message, 1)).start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(UiHelper.createHeader(this, getString(R.string.tool_wiki), new ActivityFinisher(15, this)));
        int pad = UiHelper.toPixels(this, 12);
        EditText search = new EditText(this);
        search.setHint(getString(R.string.wiki_search_hint));
        search.setTextSize(20);
        search.setTextColor(UiHelper.getColor(this, R.color.text));
        search.setHintTextColor(UiHelper.getColor(this, R.color.text_dim));
        search.setBackgroundResource(R.drawable.search_field);
        search.setPadding(pad, pad, pad, pad);
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.addTextChangedListener(new TextChangeListener(this, 1));
        search.setOnEditorActionListener(new SearchEditorListener(this));
        this.searchField = search;
        LinearLayout.LayoutParams searchParams = UiHelper.matchWidthParams();
        searchParams.setMargins(pad, 0, pad, pad);
        root.addView(search, searchParams);
        this.status = UiHelper.createTextView(this, 18.0F, R.color.accent, true);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, 0, pad, UiHelper.toPixels(this, 32));
        this.contentLayout = content;
        ScrollView scroll = new ScrollView(this);
        UiHelper.disableOverScroll(scroll);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        setContentView(root);
        showResults(null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data != null ? data.getData() : null;
        // Request 8 is the document picker opened by WikiOptionAction 1. The file is opened and
        // stored off the main thread.
        if (requestCode == 8 && resultCode == RESULT_OK && uri != null) {
            new Thread(new MainThreadTask(this, uri, 5)).start();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(searchRunnable);
    }
}
