/*
 * Renders an article on a worker thread, then posts the result back to the activity's main handler
 * inside a MainThreadTask of kind 7. The constructor only stores its arguments. run copies them to
 * locals and calls renderArticle. The post happens even when rendering throws, and in that case
 * the main thread receives a null Pair.
 */
package app.ui;

import app.valnolio.WikiArticleActivity;
import kotlin.Pair;

/** Renders an article off the UI thread and returns to the Activity for display. */
public final class ArticleLoadTask implements Runnable {
    public final WikiArticleActivity activity;
    public final OpenedFile article;
    public final String query;
    public final boolean offline;
    public final int mode;

    public ArticleLoadTask(int mode, OpenedFile article, WikiArticleActivity activity, String query, boolean offline) {
        this.activity = activity;
        this.article = article;
        this.query = query;
        this.offline = offline;
        this.mode = mode;
    }

    @Override
    public void run() {
        WikiArticleActivity activity = this.activity;
        OpenedFile article = this.article;
        String query = this.query;
        boolean offline = this.offline;
        int mode = this.mode;
        Pair result = null;
        try {
            result = activity.renderArticle(article, query, offline, mode);
        } catch (Throwable error) {
        }
        activity.mainHandler.post(new MainThreadTask(activity, result, 7));
    }
}
