/*
 * Shows one article, whose id comes from the "id" intent extra, in a scrollable text view under a
 * header with smaller and larger tiles. The body's text size is kept in the "settings" preferences
 * under "text_sp", with a default of 20 sp. changeTextSize moves it by a delta, clamps it, and
 * reapplies it. onCreate builds the layout, assigns the body field, and only then starts
 * ArticleLoader asynchronously with the id.
 */
package app.valnolio;


import app.ui.ActivityFinisher;
import app.ui.ArticleLoader;
import app.ui.ArticleStepAction;
import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.ViewUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Shows a single article by passed id.
 */
public final class ArticleActivity extends BaseActivity {
    /**
     * Assigned in onCreate. changeTextSize throws if it runs before that.
     */
    public TextView body;

    public final void changeTextSize(int delta) {
        SharedPreferences sharedPreferences = getSharedPreferences("settings", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        // Adds the delta to the stored size, or to 20 when nothing is stored yet.
        int size = sharedPreferences.getInt("text_sp", 20) + delta;
        SharedPreferences sharedPreferences2 = getSharedPreferences("settings", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences2, "getSharedPreferences(...)");
        // The size is clamped to 16..34 sp before saving. For example, a stored 34 plus 2 gives
        // 36, which is saved as 34.
        sharedPreferences2.edit().putInt("text_sp", RangesKt.coerceIn(size, 16, 34)).apply();
        TextView textView = this.body;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("body");
            throw null;
        }
        SharedPreferences sharedPreferences3 = getSharedPreferences("settings", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences3, "getSharedPreferences(...)");
        // Rereads the preference rather than reusing size, so the view gets the clamped value.
        // apply() updates the in-memory preferences right away, so the reread sees the new number.
        textView.setTextSize(2, sharedPreferences3.getInt("text_sp", 20));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra yields -1, which is passed on to the loader unchanged.
        long longExtra = getIntent().getLongExtra("id", -1L);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        UiHelper uiHelper = UiHelper.instance;
        String string = getString(R.string.smaller);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // Both tiles use ArticleStepAction on this activity; mode 0 goes with the smaller label
        // and mode 1 with the larger one.
        TextView createTile = uiHelper.createTile(this, string, new ArticleStepAction(this, 0));
        String string2 = getString(R.string.larger);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        TextView createTile2 = uiHelper.createTile(this, string2, new ArticleStepAction(this, 1));
        // The header title is empty, so the row shows only the finisher action and the two size
        // tiles.
        linearLayout.addView(UiHelper.createHeader(this, "", new ActivityFinisher(2, this), createTile, createTile2));
        SharedPreferences sharedPreferences = getSharedPreferences("settings", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        TextView createStyledText = UiHelper.createStyledText(uiHelper, this, sharedPreferences.getInt("text_sp", 20), 0, 12);
        // Side padding is 18 dp, top padding 4 dp and bottom padding 32 dp, each converted from
        // the text view's context.
        int sidePadding = ViewUtils.dpToPixels(createStyledText, "getContext(...)", 18);
        createStyledText.setPadding(sidePadding, ViewUtils.dpToPixels(createStyledText, "getContext(...)", 4), sidePadding, ViewUtils.dpToPixels(createStyledText, "getContext(...)", 32));
        createStyledText.setLineSpacing(0.0f, 1.2f);
        this.body = createStyledText;
        ScrollView scrollView = new ScrollView(this);
        UiHelper.disableOverScroll(scrollView);
        TextView textView = this.body;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("body");
            throw null;
        }
        scrollView.addView(textView);
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(linearLayout);
        // Loading starts only after body is attached and the content view is set.
        UiHelper.runAsync(this, new ArticleLoader(this, longExtra));
    }
}
