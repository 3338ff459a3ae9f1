/*
 * Builds a Morse light screen: the typed text is sanitized and split into groups shown in
 * codeView, and a start tile drives the blinking through blinkTask, a Runnable posted on the
 * main-thread handler. setFlashOn is the output step: it paints the flash view white or black and
 * mirrors that to the camera LED when useLed is checked. stopSos undoes a run. It clears running,
 * drops pending blinkTask posts, darkens the output and restores window brightness and normal
 * screen timeout. onPause calls it, so leaving the screen ends any run.
 */
package app.valnolio;

import app.core.MorseCodeKt;
import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.SetupCallback;
import app.ui.TorchController;
import app.ui.SosRotator;
import app.ui.TextChangeListener;
import app.ui.UiHelper;
import app.ui.ViewActionHandler;
import app.ui.ViewUtils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.text.StringsKt;

// SOS / Morse-Licht: Text wird in Morsecode gewandelt und als Blinken
// ausgegeben (Bildschirm, optional zusätzlich LED).
public final class SosActivity extends BaseActivity {
    /**
     * Bound to the main looper, so blinkTask runs on the UI thread and may touch the views.
     * stopSos removes pending posts from this same handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public EditText input;
    public TextView codeView;
    public CheckBox useLed;
    public View flash;
    public TextView startButton;

    public TorchController torch;
    /**
     * Starts as Kotlin's empty list and is not reassigned anywhere in this class.
     */
    public Object lightPhases = EmptyList.INSTANCE;
    public int sosStep;
    public boolean running;

    /**
     * Created with this activity. It is the Runnable that stopSos cancels, so removal only works
     * if this same instance is the one posted.
     */
    public final SosRotator blinkTask = new SosRotator(this);

    /**
     * White means on and black means off. Example: with the LED unchecked, torch.torchOn still
     * true and on true, the call is setTorch(false), so unchecking mid-run switches the LED off at
     * the next phase. With the box unchecked and the LED already off, the torch is not touched at
     * all.
     */
    public final void setFlashOn(boolean on) {
        flash.setBackgroundColor(on ? Color.WHITE : Color.BLACK);
        // LED nur ansteuern, wenn sie gewählt ist oder noch leuchtet
        // (dann wird sie ausgeschaltet).
        if (useLed.isChecked() || torch.torchOn) torch.setTorch(on && useLed.isChecked());
    }

    public final void stopSos() {
        running = false;
        // Removing queued blinkTask posts means no later phase can relight the screen or LED after
        // setFlashOn(false) below.
        handler.removeCallbacks(blinkTask);
        setFlashOn(false);
        startButton.setText(getString(R.string.sos_start));
        // Screen-Brightness wieder zurücksetzen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Brightness comes from BaseActivity's getDimBrightness, and keep-screen-on is cleared, so
        // a stopped screen can dim and time out normally again.
        lp.screenBrightness = getDimBrightness();
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Recomputes codeView from the whole input on every call. The text passes through
     * MorseCodeKt.sanitize before it is split on single spaces.
     */
    public final void updateCode() {
        String text = input.getText().toString();
        Iterable<?> groups = StringsKt.split(MorseCodeKt.sanitize(text), new char[]{' '}, false, 0);
        // Leere Gruppen (mehrfache Leerzeichen) auslassen.
        List<String> parts = new ArrayList<>();
        // Example: splitting "A  B" yields "A", "" and "B". The empty middle group is dropped, so
        // the joined output has one separator, not two.
        for (Object group : groups) {
            if (((String) group).length() > 0) {
                parts.add((String) group);
            }
        }
        // Each group is mapped by SetupCallback(24) and the results are joined with " / ". The
        // limit of -1 means no truncation, so the "..." marker is never appended.
        codeView.setText(CollectionsKt.joinToString(parts, " / ", "", "", -1, "...", (kotlin.jvm.functions.Function1) new SetupCallback(24)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because the LED checkbox below reads torch.cameraId for its default state
        // and visibility.
        torch = new TorchController(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(UiHelper.createHeader(this, getString(R.string.tool_sos), new ActivityFinisher(12, this)));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UiHelper.toPixels(this, 16);
        content.setPadding(pad, 0, pad, pad);

        // Eingabefeld
        input = new EditText(this);
        input.setText("SOS");
        input.setTextSize(24);
        input.setTextColor(UiHelper.getColor(this, R.color.text));
        input.setBackgroundResource(R.drawable.search_field);
        int inPad = UiHelper.toPixels(this, 12);
        input.setPadding(inPad, inPad, inPad, inPad);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        content.addView(input, UiHelper.matchWidthParams());

        // Morse-Anzeige
        codeView = UiHelper.createTextView(this, 22, R.color.accent, true);
        codeView.setPadding(0, ViewUtils.dpToPixels(codeView, "getContext(...)", 12), 0, ViewUtils.dpToPixels(codeView, "getContext(...)", 12));
        content.addView(codeView, UiHelper.matchWidthParams());

        // LED-Toggle (nur sichtbar, wenn ein Licht-Gerät vorhanden ist)
        useLed = new CheckBox(this);
        useLed.setText(getString(R.string.sos_use_led));
        useLed.setTextSize(19);
        useLed.setTextColor(UiHelper.getColor(this, R.color.text));
        // With no cameraId the box is unchecked and hidden, so setFlashOn then drives only the
        // screen unless torch.torchOn is set.
        useLed.setChecked(torch.cameraId != null);
        useLed.setVisibility(torch.cameraId != null ? View.VISIBLE : View.GONE);
        content.addView(useLed, UiHelper.matchWidthParams());

        // Start/Stop-Button
        startButton = UiHelper.instance.createTile(this, getString(R.string.sos_start), new ViewActionHandler(2, this));
        LinearLayout.LayoutParams startLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.scaledPixels(this, 80));
        startLp.topMargin = UiHelper.toPixels(this, 8);
        content.addView(startButton, startLp);

        // Bildschirm-Flasher
        flash = new View(this);
        flash.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams flashLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.toPixels(this, 160));
        flashLp.topMargin = UiHelper.toPixels(this, 12);
        content.addView(flash, flashLp);

        TextView hint = UiHelper.createStyledText(UiHelper.instance, this, 17, R.color.text_dim, 8);
        hint.setText(getString(R.string.sos_hint));
        hint.setPadding(0, UiHelper.toPixels(this, 12), 0, 0);
        content.addView(hint, UiHelper.matchWidthParams());

        TextView table = UiHelper.createStyledText(UiHelper.instance, this, 18, 0, 12);
        // Each morseTable entry becomes one line via SetupCallback(13). The monospace typeface set
        // below keeps the characters of those lines in aligned columns.
        String tableText = CollectionsKt.joinToString(MorseCodeKt.morseTable.entrySet(), "\n", "", "", -1, "...", (kotlin.jvm.functions.Function1) new SetupCallback(13));
        table.setText(tableText);
        table.setTypeface(Typeface.MONOSPACE);
        table.setPadding(0, UiHelper.toPixels(this, 16), 0, 0);
        content.addView(table, UiHelper.matchWidthParams());

        ScrollView scroll = new ScrollView(this);
        UiHelper.disableOverScroll(scroll);
        scroll.addView(content);
        // Height 0 with weight 1 lets the scroll area take all the space below the header.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Called directly once because the text watcher is attached only afterwards. Without this
        // call the initial "SOS" would not be rendered until the user edits the text.
        updateCode();
        input.addTextChangedListener(new TextChangeListener(this, 0));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stopping here ends the blinking, turns the LED off and releases keep-screen-on whenever
        // the activity leaves the foreground.
        stopSos();
    }
}
