/*
 * Shows a header, one large tile whose click goes to a ViewActionHandler, and a how-to text below
 * it, all inside a scroll view without overscroll.
 */
package app.valnolio;

import app.ui.ViewActionHandler;
import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.UiHelper;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class MagnifierActivity extends BaseActivity {
    /**
     * Builds the whole layout in code; the 16 dp padding surrounds both the tile and the text.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        UiHelper uiHelper = UiHelper.instance;
        String string = getString(R.string.tool_magnifier);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        linearLayout.addView(UiHelper.createHeader(this, string, new ActivityFinisher(8, this)));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(1);
        android.content.Context context = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        int pixels = UiHelper.toPixels(context, 16);
        linearLayout2.setPadding(pixels, pixels, pixels, pixels);
        String string2 = getString(R.string.magnifier_open);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        // The tile matches the parent's width and takes its height of 110 from
        // UiHelper.scaledPixels; clicks go to ViewActionHandler with selector 1 and this activity.
        linearLayout2.addView(uiHelper.createTile(this, string2, new ViewActionHandler(1, this)), new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(this, 110)));
        TextView createStyledText = UiHelper.createStyledText(uiHelper, this, 18.0f, 0, 12);
        createStyledText.setText(getString(R.string.magnifier_howto));
        android.content.Context context2 = createStyledText.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        createStyledText.setPadding(0, UiHelper.toPixels(context2, 16), 0, 0);
        linearLayout2.addView(createStyledText, UiHelper.matchWidthParams());
        // The scroll view keeps the how-to text reachable when it is taller than the screen, for
        // example with large font settings.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(linearLayout2);
        UiHelper.disableOverScroll(scrollView);
        linearLayout.addView(scrollView);
        setContentView(linearLayout);
    }
}
