/*
 * Offers two lights. The first is the camera LED, switched through a TorchController and shown
 * only when the controller reports a camera id. The second is a white overlay that raises the
 * window to full brightness and keeps the screen awake. The overlay sits above the whole layout in
 * a FrameLayout, starts hidden, and is closed by back or by its click listener. Leaving the screen
 * turns both lights off, restores the dim brightness and refreshes the LED button text so it
 * matches the torch state on return.
 */
package app.valnolio;

import app.ui.ActionTask;
import app.ui.TorchClickListener;
import app.ui.SwitchClickListener;
import app.ui.ActivityFinisher;
import app.ui.TouchHandler;
import app.ui.BaseActivity;
import app.ui.TorchController;
import app.ui.UiHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class LightActivity extends BaseActivity {
    /**
     * Controls the camera LED; when its cameraId is null, onCreate shows a note instead of the LED
     * button.
     */
    public TorchController torch;
    public boolean screenLightOn;
    public TextView ledButton;
    public TextView screenLight;
    /**
     * Main-thread handler; onPause removes any pending hideRunnable from it so that task cannot
     * run after the screen is left.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ActionTask hideRunnable = new ActionTask(1, this);

    /**
     * Turning on is skipped while wasRecentlyResumed() is true; turning off always goes through.
     * On sets full brightness and keeps the screen awake. Off restores getDimBrightness() and
     * lets the screen sleep again.
     */
    public final void setScreenLight(boolean on) {
        if (on && wasRecentlyResumed()) {
            return;
        }
        View view = screenLight;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("screenLight");
            view = null;
        }
        view.setVisibility(on ? View.VISIBLE : View.GONE);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = on ? 1.0f : getDimBrightness();
        getWindow().setAttributes(attributes);
        if (on) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The label names the action a tap would take: with the torch on it shows the off text,
     * otherwise the on text. It is called after creation and on pause to keep the text in step
     * with the torch.
     */
    public final void updateLedButton() {
        TextView textView = ledButton;
        TorchController torchController = null;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ledButton");
            textView = null;
        }
        TorchController torchController2 = torch;
        if (torchController2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("torch");
        } else {
            torchController = torchController2;
        }
        textView.setText(getString(torchController.torchOn ? R.string.light_led_off : R.string.light_led_on));
    }

    /**
     * While the white overlay is showing, back only turns it off and the activity stays open;
     * otherwise back behaves as usual.
     */
    @Override
    public final void onBackPressed() {
        View view = screenLight;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("screenLight");
            view = null;
        }
        if (view.getVisibility() == View.VISIBLE) {
            setScreenLight(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        torch = new TorchController(this);
        FrameLayout frameLayout = new FrameLayout(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        UiHelper uiHelper = UiHelper.instance;
        String string = getString(R.string.tool_light);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        linearLayout.addView(UiHelper.createHeader(this, string, new ActivityFinisher(7, this)));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(1);
        android.content.Context context = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        int pixels = UiHelper.toPixels(context, 16);
        linearLayout2.setPadding(pixels, pixels, pixels, pixels);
        // The LED tile starts with empty text; updateLedButton sets it at the end of onCreate.
        TextView createTile = uiHelper.createTile(this, "", new TorchClickListener(this, 0));
        createTile.setOnTouchListener(new TouchHandler(this, 2));
        this.ledButton = createTile;
        TorchController torchController = torch;
        TextView textView = null;
        if (torchController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("torch");
            torchController = null;
        }
        // Without a camera id there is no LED to switch, so a note replaces the button.
        if (torchController.cameraId != null) {
            TextView textView2 = ledButton;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ledButton");
            } else {
                textView = textView2;
            }
            linearLayout2.addView(textView, new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(this, 110)));
        } else {
            TextView createStyledText = UiHelper.createStyledText(uiHelper, this, 18.0f, R.color.text_dim, 8);
            createStyledText.setText(getString(R.string.light_no_led));
            linearLayout2.addView(createStyledText, UiHelper.matchWidthParams());
        }
        String string2 = getString(R.string.light_screen);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        TextView createTile2 = uiHelper.createTile(this, string2, new TorchClickListener(this, 1));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(this, 110));
        layoutParams.topMargin = UiHelper.toPixels(this, 16);
        linearLayout2.addView(createTile2, layoutParams);
        TextView createStyledText2 = UiHelper.createStyledText(uiHelper, this, 17.0f, R.color.text_dim, 8);
        createStyledText2.setText(getString(R.string.light_hint));
        android.content.Context context2 = createStyledText2.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        createStyledText2.setPadding(0, UiHelper.toPixels(context2, 16), 0, 0);
        linearLayout2.addView(createStyledText2, UiHelper.matchWidthParams());
        linearLayout.addView(linearLayout2);
        frameLayout.addView(linearLayout);
        // The overlay is opaque white (-1) with its text at bottom centre (gravity 81 is bottom
        // plus horizontal centre). It fills the whole FrameLayout, so it covers every other view
        // when visible.
        TextView createStyledText3 = UiHelper.createStyledText(uiHelper, this, 18.0f, 0, 12);
        createStyledText3.setBackgroundColor(-1);
        createStyledText3.setTextColor(-7829368);
        createStyledText3.setText(getString(R.string.light_tap_to_end));
        createStyledText3.setGravity(81);
        android.content.Context context3 = createStyledText3.getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
        createStyledText3.setPadding(0, 0, 0, UiHelper.toPixels(context3, 32));
        // Stays hidden until the screen light is switched on; a click on it goes to the switch
        // listener.
        createStyledText3.setVisibility(View.GONE);
        createStyledText3.setOnClickListener(new SwitchClickListener(0, this));
        this.screenLight = createStyledText3;
        frameLayout.addView(createStyledText3, new FrameLayout.LayoutParams(-1, -1));
        setContentView(frameLayout);
        updateLedButton();
    }

    /**
     * Leaving cancels the pending task, turns the torch off, ends the screen light and restores
     * brightness, then refreshes the LED text. Turning the screen light off is never blocked by
     * the recent-resume check.
     */
    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(hideRunnable);
        TorchController torchController = torch;
        if (torchController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("torch");
            torchController = null;
        }
        torchController.setTorch(false);
        setScreenLight(false);
        updateLedButton();
    }
}
