package app.valnolio;

import app.core.HtmlCleaner;
import app.core.Item;
import app.core.ZimFile;
import app.ui.ActivityFinisher;
import app.ui.ArticleLinkSpan;
import app.ui.ArticleLoadTask;
import app.ui.BaseActivity;
import app.ui.HtmlText;
import app.ui.OpenedFile;
import app.ui.UiHelper;
import app.ui.UiTask;
import app.ui.WikiImageGetter;
import app.ui.WikiLibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

import kotlin.Pair;
import kotlin.text.Regex;

/**
 * Shows one entry of an encyclopedia file (extras "book" and "path"). Links inside the archive
 * open in the same screen, and Back returns to the page before.
 */
public final class WikiArticleActivity extends BaseActivity {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by UiTask 3 once the book is open; null if it could not be opened.
     */
    public OpenedFile archive;
    public TextView titleView;
    public TextView bodyView;
    public ScrollView scrollView;
    /**
     * Pages left through a link, most recent first.
     */
    public final ArrayDeque<String> history = new ArrayDeque<>();
    public String currentPath;

    /**
     * Finds the entry for a key "<namespace>/<url>" as Item.getKey() builds it; null if there is
     * none or the key has no one-letter namespace.
     */
    public static Item parseEntry(ZimFile zim, String path) {
        if (path.indexOf('/') != 1) return null;
        return zim.findEntry(path.charAt(0), path.substring(2));
    }

    public void openPage(String path) {
        if (currentPath != null) history.push(currentPath);
        loadPage(path);
    }

    private void loadPage(String path) {
        currentPath = path;
        // Images are scaled to the text width; before the first layout the screen width stands in.
        int width = bodyView.getWidth() - bodyView.getPaddingLeft() - bodyView.getPaddingRight();
        if (width <= 0) width = getResources().getDisplayMetrics().widthPixels - UiHelper.toPixels(this, 36);
        new Thread(new ArticleLoadTask(width, archive, this, path, WikiLibrary.imagesEnabled(this))).start();
    }

    /**
     * Runs on a worker thread. Returns the title and the cleaned text with in-archive links, or
     * null when the entry does not exist.
     */
    public Pair<CharSequence, CharSequence> renderArticle(OpenedFile book, String path, boolean images, int maxWidth) {
        ZimFile zim = book.source;
        Item entry = parseEntry(zim, path);
        if (entry == null) return null;
        entry = zim.resolveRedirect(entry);
        String html = new String(zim.readArticleContent(entry), StandardCharsets.UTF_8);
        for (Regex pattern : HtmlCleaner.unwantedPatterns) {
            html = pattern.replace(html, "");
        }
        if (!images) {
            html = HtmlCleaner.figurePattern.replace(html, "");
            html = HtmlCleaner.imagePattern.replace(html, "");
        }
        String key = entry.getKey();
        SpannableStringBuilder text = new SpannableStringBuilder(
                HtmlText.fromHtml(html, new WikiImageGetter(maxWidth, book, this, key, images)));
        // Links into the archive open here; links that leave it are shown as plain text.
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            String target = HtmlCleaner.resolveUrl(key, link.getURL());
            if (target != null) {
                text.setSpan(new ArticleLinkSpan(this, target), text.getSpanStart(link), text.getSpanEnd(link),
                        text.getSpanFlags(link));
            }
            text.removeSpan(link);
        }
        return new Pair<>(entry.name, text);
    }

    @Override
    public final void onBackPressed() {
        if (history.isEmpty()) {
            super.onBackPressed();
        } else {
            loadPage(history.pop());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String book = getIntent().getStringExtra("book");
        String path = getIntent().getStringExtra("path");
        if (book == null || path == null) { finish(); return; }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(UiHelper.createHeader(this, "", new ActivityFinisher(16, this)));
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        int side = UiHelper.toPixels(this, 18);
        page.setPadding(side, UiHelper.toPixels(this, 4), side, UiHelper.toPixels(this, 32));
        this.titleView = UiHelper.createTextView(this, 24.0F, R.color.accent, true);
        page.addView(titleView, UiHelper.matchWidthParams());
        // Same text size setting as ArticleActivity.
        TextView body = UiHelper.createStyledText(UiHelper.instance, this,
                getSharedPreferences("settings", MODE_PRIVATE).getInt("text_sp", 20), 0, 12);
        body.setLineSpacing(0.0F, 1.2F);
        // Needed for the ArticleLinkSpans to receive taps.
        body.setMovementMethod(LinkMovementMethod.getInstance());
        this.bodyView = body;
        page.addView(body, UiHelper.matchWidthParams());
        ScrollView scroll = new ScrollView(this);
        UiHelper.disableOverScroll(scroll);
        scroll.addView(page);
        this.scrollView = scroll;
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        setContentView(root);
        // Opens the book off the main thread; UiTask 3 then stores it and opens the page.
        new Thread(new UiTask(this, book, path, 2)).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
