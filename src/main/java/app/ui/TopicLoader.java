/*
 * Loads the articles of one topic, in the current app language, from the library database and
 * wires them into a list. It queries the article table, turns each row into an ArticleRow and
 * hides the summary view when rows exist. It then sets an adapter and a click handler that share
 * one list, so a tapped position maps to the same row. It touches views, so it must run on the UI
 * thread.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.valnolio.TopicActivity;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class TopicLoader implements Function0 {
    public final TopicActivity activity;
    public final String topic;
    public final TextView summaryView;
    public final ListView listView;


    public TopicLoader(TopicActivity activity, String topic, TextView summaryView, ListView listView) {
        this.activity = activity;
        this.topic = topic;
        this.summaryView = summaryView;
        this.listView = listView;
    }

    @Override public final Object invoke() {

        BaseActivity base = activity;
        SQLiteOpenHelper helper = LibraryDatabase.databaseProvider.getInstance(base);

        String lang = base.getLang();
        // The order matches the placeholders: language first, then topic.
        String[] args = { lang, this.topic };

        ArrayList items = new ArrayList<>();

        // Rows with equal ord are sorted by title.
        String query =
            "SELECT _id, title, summary FROM article " +
            "WHERE lang = ? AND topic = ? " +
            "ORDER BY ord, title";

        Cursor cursor = helper.getReadableDatabase().rawQuery(query, args);

        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);

                String summary = cursor.getString(2);

                items.add(new ArticleRow(id, title, summary));
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(cursor, th);
            throw th;
        }
        cursor.close();

        // The view is only shown when there are no articles.
        int emptyVisibility = !items.isEmpty() ? View.GONE : View.VISIBLE;
        this.summaryView.setVisibility(emptyVisibility);

        ItemListAdapter adapter = new ItemListAdapter(items, base, 2);
        ListView listView = this.listView;

        listView.setAdapter(adapter);

        ItemClickHandler clickListener = new ItemClickHandler(base, items, 1);

        listView.setOnItemClickListener(clickListener);

        return Unit.INSTANCE;
    }
}
