/*
 * A clickable text span that carries an article path and, when tapped, passes that path to its
 * WikiArticleActivity's openPage, so a link in a rendered article opens in the same activity.
 */
package app.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import app.valnolio.WikiArticleActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ArticleLinkSpan extends ClickableSpan {
    public final WikiArticleActivity activity;
    public final String path;

    public ArticleLinkSpan(WikiArticleActivity wikiArticleActivity, String str) {
        this.activity = wikiArticleActivity;
        this.path = str;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "widget");
        WikiArticleActivity wikiArticleActivity = this.activity;
        String str = this.path;
        wikiArticleActivity.openPage(str);
    }
}
