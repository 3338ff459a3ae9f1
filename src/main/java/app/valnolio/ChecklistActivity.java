/*
 * Finds the article named by the "id" extra among the checklists loaded for the current language
 * and parses its markdown body. Each checklist item becomes a checkbox, while headings and other
 * text blocks become text views between the boxes. Each box reads its tick from the "checklists"
 * preferences under the article id and a running item index, and gets a ChecklistCheckListener
 * with that same key, so the item order must stay stable between runs. A reset tile at the end is
 * given the id. An id that matches no article closes the screen.
 */
package app.valnolio;

import app.valnolio.support.AppUtils;

import app.core.Article;
import app.core.Block;
import app.core.BulletList;
import app.core.Checklist;
import app.core.Heading;
import app.core.Image;
import app.core.MarkdownParser;
import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.ChecklistCheckListener;
import app.ui.ClickAction;
import app.ui.SettingsCheckFunction;
import app.ui.SetupCallback;
import app.ui.UiHelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Shows one checklist article (extra "id") with a box per item. Ticks are kept in the
 * "checklists" preferences as "<id>:<n>", n counting the items of all checklists of the article.
 */
public final class ChecklistActivity extends BaseActivity {
    /**
     * Plain text of one item, its inline parts joined without separator.
     */
    public static String formatItems(List<?> inlines) {
        return MarkdownParser.plainText(inlines);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        Article article = null;
        // A linear search in which the first article whose articleId equals the extra wins; a
        // missing extra is null and equals no article id.
        for (Article candidate : AppUtils.loadChecklists(this, getLang())) {
            if (candidate.articleId.equals(id)) {
                article = candidate;
                break;
            }
        }
        // Finishing before any layout is built means no content view is ever set for an unknown
        // id.
        if (article == null) { finish(); return; }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(UiHelper.createHeader(this, article.title, new ActivityFinisher(3, this)));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int side = UiHelper.toPixels(this, 16);
        content.setPadding(side, 0, side, UiHelper.toPixels(this, 32));
        SharedPreferences prefs = getSharedPreferences("checklists", MODE_PRIVATE);
        // Counts the items in the same order as ChecklistsActivity, across all checklist blocks.
        int index = 0;
        for (Block block : MarkdownParser.INSTANCE.parseMarkdown(article.body)) {
            if (block instanceof Checklist) {
                for (Object item : ((Checklist) block).items) {
                    CheckBox box = new CheckBox(this);
                    box.setText(formatItems((List<?>) item));
                    box.setTextSize(19);
                    box.setTextColor(UiHelper.getColor(this, R.color.text));
                    // Only the presence of the key is checked, not its stored value; for example,
                    // id "a1" and index 3 give the key "a1:3".
                    box.setChecked(prefs.contains(id + ":" + index));
                    // Set after the stored state, so restoring it writes nothing.
                    box.setOnCheckedChangeListener(new ChecklistCheckListener(box, id, index));
                    LinearLayout.LayoutParams boxParams = UiHelper.matchWidthParams();
                    boxParams.topMargin = UiHelper.toPixels(this, 8);
                    content.addView(box, boxParams);
                    // Only checklist items advance the index, so the other blocks do not shift the
                    // keys.
                    index++;
                }
            } else if (!(block instanceof Image)) {
                // Headings are bold accent text at 20 sp; other blocks use mask 12, which sets
                // bits 4 and 8, so they get R.color.text in plain type at 18 sp, and the colorRes
                // of 0 is never used.
                TextView text = block instanceof Heading ? UiHelper.createTextView(this, 20.0F, R.color.accent, true)
                        : UiHelper.createStyledText(UiHelper.instance, this, 18.0F, 0, 12);
                // Bullet items are joined one per line, each turned into text by the
                // SettingsCheckFunction.
                if (block instanceof BulletList) {
                    text.setText(CollectionsKt.joinToString(((BulletList) block).items, "\n", "", "", -1, "...", (Function1) new SettingsCheckFunction(this)));
                } else {
                    text.setText((CharSequence) new SetupCallback(19).invoke(block));
                }
                text.setPadding(0, UiHelper.toPixels(this, 16), 0, 0);
                content.addView(text, UiHelper.matchWidthParams());
            }
        }
        // Only the article id reaches the reset tile, through ClickAction kind 0.
        TextView reset = UiHelper.instance.createTile(this, getString(R.string.checklist_reset), new ClickAction(this, id, 0));
        LinearLayout.LayoutParams resetParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.scaledPixels(this, 64));
        resetParams.topMargin = UiHelper.toPixels(this, 16);
        content.addView(reset, resetParams);
        ScrollView scroll = new ScrollView(this);
        UiHelper.disableOverScroll(scroll);
        scroll.addView(content);
        // A height of 0 with weight 1 lets the scroll view take all the height left below the
        // header.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        setContentView(root);
    }
}
