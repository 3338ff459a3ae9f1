package app.ui;

import android.text.Html;
import android.text.Spanned;

/** Small Android HTML helpers kept out of the activity classes. */
public abstract class HtmlText {
    /** Converts a complete HTML page into Android text. */
    public static Spanned fromHtml(String html, WikiImageGetter imageGetter) {
        // Legacy mode puts blank lines between blocks, and no tag handler is given.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    }
}
