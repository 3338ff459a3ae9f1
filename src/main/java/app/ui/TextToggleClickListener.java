/*
 * Click listener with two uses chosen by kind: kind 0 toggles a TextView between two strings, and
 * any other kind opens a wiki entry from WikiActivity. The host, primary and secondary fields hold
 * different types for each kind and are cast inside onClick.
 */
package app.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.core.Item;
import app.valnolio.WikiActivity;
import app.valnolio.WikiArticleActivity;
import kotlin.jvm.internal.Intrinsics;

public final class TextToggleClickListener implements View.OnClickListener {
    public final KeyEvent.Callback host;
    public final Object primary;
    public final int kind;
    public final Object secondary;

    public TextToggleClickListener(KeyEvent.Callback callback, Object obj, Object obj2, int i) {
        this.kind = i;
        this.host = callback;
        this.primary = obj;
        this.secondary = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        KeyEvent.Callback callback = this.host;
        Object obj = this.secondary;
        Object obj2 = this.primary;
        switch (i) {
            case 0:
                TextView textView = (TextView) callback;
                CharSequence text = textView.getText();
                String str = (String) obj2;
                // If the text equals primary it switches to secondary, otherwise it goes back to
                // primary; for example, a view showing neither string shows primary after a tap.
                String str2 = Intrinsics.areEqual(text, str) ? (String) obj : str;
                textView.setText(str2);
                return;
            default:
                WikiActivity wikiActivity = (WikiActivity) callback;
                // The keyboard is hidden before the article opens; book is the opened file's URI
                // string and path is the item's key.
                wikiActivity.hideKeyboard();
                String uriString = ((OpenedFile) obj2).getUriString();
                String key = ((Item) obj).getKey();
                Intrinsics.checkNotNullParameter(key, "path");
                Intent putExtra = new Intent(wikiActivity, WikiArticleActivity.class).putExtra("book", uriString).putExtra("path", key);
                Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                wikiActivity.startActivity(putExtra);
                return;
        }
    }
}
