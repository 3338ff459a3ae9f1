/*
 * Shows the entries for the topic passed in the "topic" intent extra. The screen has a header
 * titled from that topic, a hidden empty-state text and a list filling the rest. Both of those
 * views go to a TopicLoader, which UiHelper.runAsync starts once the layout is set.
 */
package app.valnolio;

import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.TopicLoader;
import app.ui.UiHelper;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

// Zeigt die Einträge zu einem Thema.
public final class TopicActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topic = getIntent().getStringExtra("topic");
        // Without a topic there is nothing to load, so the activity closes before any views are
        // built.
        if (topic == null) { finish(); return; }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(UiHelper.createHeader(this, getString(UiHelper.topicTitleRes(topic)), new ActivityFinisher(13, this)));

        TextView empty = UiHelper.createStyledText(UiHelper.instance, this, 19, R.color.text_dim, 8);
        empty.setText(getString(R.string.topic_empty));
        empty.setGravity(Gravity.CENTER);
        int pad = UiHelper.toPixels(this, 24);
        empty.setPadding(pad, pad, pad, pad);
        // Starts hidden. TopicLoader receives this view together with the list.
        empty.setVisibility(View.GONE);

        ListView list = new ListView(this);
        UiHelper.disableOverScroll(list);
        list.setDivider(null);
        list.setSelector(android.R.color.transparent);
        root.addView(empty, UiHelper.matchWidthParams());
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        UiHelper.runAsync(this, new TopicLoader(this, topic, empty, list));
    }
}
