/*
 * Shows the checklist articles as clickable rows, each with a done/total count and its summary.
 * onCreate builds the header and an empty scrollable container once. onResume clears that
 * container and rebuilds every row, so counts changed elsewhere show up on return. Totals come
 * from parsing each article's Markdown body, while done counts come from keys in the "checklists"
 * preferences.
 */
package app.valnolio;

import app.valnolio.support.AppUtils;

import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.ChecklistClickListener;
import app.ui.UiHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.core.Article;
import app.core.Checklist;
import app.core.MarkdownParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/** Lists the checklist articles with their completion counts. */
public final class ChecklistsActivity extends BaseActivity {
    /**
     * Assigned in onCreate, then emptied and refilled on every onResume.
     */
    public LinearLayout list;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        String string = getString(R.string.tool_checklists);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        linearLayout.addView(UiHelper.createHeader(this, string, new ActivityFinisher(4, this)));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(1);
        this.list = linearLayout2;
        ScrollView scrollView = new ScrollView(this);
        UiHelper.disableOverScroll(scrollView);
        LinearLayout linearLayout3 = this.list;
        if (linearLayout3 != null) {
            scrollView.addView(linearLayout3);
            linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            setContentView(linearLayout);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("list");
        throw null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        LinearLayout linearLayout = this.list;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        // Removing the old rows first keeps repeated resumes from stacking duplicate rows.
        linearLayout.removeAllViews();
        for (Article article : AppUtils.loadChecklists(this, getLang())) {
            ArrayList parseMarkdown = MarkdownParser.INSTANCE.parseMarkdown(article.body);
            ArrayList arrayList = new ArrayList();
            // Only Checklist blocks of the parsed body count toward the total; other block types
            // are skipped.
            for (Object obj : parseMarkdown) {
                if (obj instanceof Checklist) {
                    arrayList.add(obj);
                }
            }
            Iterator it = arrayList.iterator();
            int i = 0;
            while (it.hasNext()) {
                // The total is the sum of item counts over all checklist blocks; for example,
                // blocks of 4 and 3 items give 7.
                i += ((Checklist) it.next()).items.size();
            }
            String articleId = article.articleId;
            // The preferences are reread for each article. Done counts only how many keys exist,
            // not their stored values.
            Set<String> keys = getSharedPreferences("checklists", 0).getAll().keySet();
            int done;
            if (keys != null && keys.isEmpty()) {
                done = 0;
            } else {
                Iterator<String> keyIterator = keys.iterator();
                done = 0;
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    Intrinsics.checkNotNull(key);
                    // saved items of this article are keyed with its id followed by ':'
                    if (StringsKt.startsWith(key, articleId.concat(":"), false) && ++done < 0) {
                        // Throws only if the count wraps past Integer.MAX_VALUE and turns
                        // negative.
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
            // The subtitle joins the formatted progress and the article summary with " · ".
            String string = getString(R.string.checklist_progress, Integer.valueOf(done), Integer.valueOf(i)) + " · " + article.summary;
            View row = UiHelper.bindTitledRow(this, null, article.title, string);
            row.setClickable(true);
            // The click listener receives the whole article, not just its id.
            row.setOnClickListener(new ChecklistClickListener(this, article));
            LinearLayout linearLayout2 = this.list;
            if (linearLayout2 != null) {
                linearLayout2.addView(row, UiHelper.matchWidthParams());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("list");
                throw null;
            }
        }
    }
}
