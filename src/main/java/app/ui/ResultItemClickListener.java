/*
 * Opens the item tapped in MainActivity's search result list: a Hit opens ArticleActivity by its
 * id, and a WikiEntry opens WikiArticleActivity with its book and path.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.valnolio.ArticleActivity;
import app.valnolio.MainActivity;
import app.valnolio.WikiArticleActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public ResultItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long j) {
        MainActivity mainActivity = this.activity;
        // The position indexes resultAdapter.items directly, so the list must show items in that same
        // order.
        Object item = mainActivity.resultAdapter.items.get(position);
        // An item of any other type is ignored, so the tap does nothing.
        if (item instanceof Hit) {
            long id = ((Hit) item).hitId;
            // The id is stored as a long extra, so the receiving activity must read it with a long
            // getter.
            Intent intent = new Intent(mainActivity, ArticleActivity.class).putExtra("id", id);
            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
            mainActivity.startActivity(intent);
            return;
        }
        if (item instanceof WikiEntry) {
            WikiEntry entry = (WikiEntry) item;
            String book = entry.book;
            // Book and path are both checked for null before they go into the intent, so an entry
            // with a null book throws here, although the WikiEntry constructor checks only path.
            Intrinsics.checkNotNullParameter(book, "book");
            String path = entry.path;
            Intrinsics.checkNotNullParameter(path, "path");
            Intent intent = new Intent(mainActivity, WikiArticleActivity.class).putExtra("book", book).putExtra("path", path);
            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
            mainActivity.startActivity(intent);
        }
    }
}
