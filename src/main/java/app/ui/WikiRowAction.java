/*
 * Actions for a book's row in the wiki list, chosen by action. Action 0 opens the book's main page
 * in WikiArticleActivity. Any other value asks for confirmation before removing the book. The book
 * and activity are captured at construction; the clicked view is only checked for null.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.core.Item;
import app.core.ZimFile;
import app.valnolio.R;
import app.valnolio.WikiActivity;
import app.valnolio.WikiArticleActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WikiRowAction implements Function1 {
    public final int action;
    public final WikiActivity activity;
    public final OpenedFile book;

    public WikiRowAction(WikiActivity wikiActivity, OpenedFile openedFile, int i) {
        this.action = i;
        this.activity = wikiActivity;
        this.book = openedFile;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.action) {
            case 0:
                WikiActivity wikiActivity = this.activity;
                OpenedFile openedFile = this.book;
                Intrinsics.checkNotNullParameter((View) obj, "it");
                Item resolveRedirect;
                try {
                    ZimFile zimFile = openedFile.source;
                    int mainPage = zimFile.mainPage;
                    // mainPage is used only when it lies in 0 to articleCount minus 1. A negative
                    // or too-large value, or any read or redirect error, leaves no page to open.
                    if (mainPage < 0 || mainPage >= zimFile.articleCount) {
                        resolveRedirect = null;
                    } else {
                        // The main page entry may be a redirect, so it is resolved before its key
                        // is used.
                        resolveRedirect = zimFile.resolveRedirect(zimFile.readEntry(mainPage));
                    }
                } catch (Exception e) {
                    resolveRedirect = null;
                }
                // Without a usable main page, focus moves to the search field instead; a search
                // field that was never set throws the uninitialized-property error naming
                // "search".
                if (resolveRedirect == null) {
                    View view = wikiActivity.searchField;
                    if (view != null) {
                        view.requestFocus();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("search");
                        throw null;
                    }
                } else {
                    String uriString = openedFile.getUriString();
                    String key = resolveRedirect.getKey();
                    Intrinsics.checkNotNullParameter(key, "path");
                    // The article screen receives the book as its URI string under "book" and the
                    // resolved entry's key under "path".
                    Intent putExtra = new Intent(wikiActivity, WikiArticleActivity.class).putExtra("book", uriString).putExtra("path", key);
                    Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                    wikiActivity.startActivity(putExtra);
                }
                return Unit.INSTANCE;
            default:
                WikiActivity wikiActivity2 = this.activity;
                OpenedFile openedFile2 = this.book;
                Intrinsics.checkNotNullParameter((View) obj, "it");
                // The confirmation names the book. Only the positive button acts, through
                // DialogClickListener with mode 1; cancel just dismisses.
                new AlertDialog.Builder(wikiActivity2).setMessage(wikiActivity2.getString(R.string.wiki_remove_confirm, openedFile2.displayName)).setPositiveButton(R.string.wiki_remove, new DialogClickListener(wikiActivity2, openedFile2, 1)).setNegativeButton(R.string.cancel, null).show();
                return Unit.INSTANCE;
        }
    }
}
