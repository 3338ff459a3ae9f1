package app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import app.valnolio.AppsActivity;
import app.valnolio.ArticleActivity;
import app.valnolio.TopicActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * For kind 0, first is a list of (label, ResolveInfo) Pairs and second is the AppsActivity. For other kinds, first
 * is the TopicActivity and second is a list of ArticleRow. position indexes that list directly.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ItemClickHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Object first = this.first;
        Object second = this.second;
        switch (this.kind) {
            case 0: {
                final AppsActivity appsActivity = (AppsActivity) second;
                ActivityInfo activityInfo = ((ResolveInfo) ((Pair) ((List) first).get(position)).getSecond()).activityInfo;
                // FLAG_ACTIVITY_NEW_TASK starts the chosen app in its own task.
                Intent launchIntent = (new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.LAUNCHER").setClassName(activityInfo.packageName, activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Any exception while launching is swallowed, so an entry that cannot be started
                // simply does nothing.
                try {
                    appsActivity.startActivity(launchIntent);
                } catch (Exception ignored) {
                }

                return;
            }
            default: {
                long articleId = ((ArticleRow) ((ArrayList) second).get(position)).id;
                final TopicActivity topicActivity = (TopicActivity) first;
                // The article is identified only by its id under the extra "id".
                Intent articleIntent = (new Intent(topicActivity, ArticleActivity.class)).putExtra("id", articleId);

                topicActivity.startActivity(articleIntent);
            }
        }
    }
}
