/*
 * Click handler that opens ChecklistActivity for one article, passing its articleId as the "id"
 * extra. The call goes through BaseActivity.startActivity, so the switch has no transition
 * animation.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.core.Article;
import app.valnolio.ChecklistActivity;
import app.valnolio.ChecklistsActivity;

public final class ChecklistClickListener implements View.OnClickListener {
    public final ChecklistsActivity activity;
    public final Article item;

    public ChecklistClickListener(ChecklistsActivity activity, Article item) {
        this.activity = activity;
        this.item = item;
    }

    @Override public final void onClick(View it) {
        BaseActivity activity = this.activity;

        Intent intent = new Intent(activity, ChecklistActivity.class)
            .putExtra("id", this.item.articleId);

        activity.startActivity(intent);
    }
}
