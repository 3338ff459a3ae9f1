package app.valnolio;

import app.ui.ActivityFinisher;
import app.ui.AlarmRunnable;
import app.ui.BaseActivity;
import app.ui.SettingsCheckFunction;
import app.ui.TouchHandler;
import app.ui.UiHelper;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A siren on the alarm stream at full volume: holding the tile for 0.8 s starts it, a touch
 * anywhere stops it and puts the alarm volume back.
 */
public final class AlarmActivity extends BaseActivity {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by TouchHandler 0 while the tile is held; starts the siren.
     */
    public final Runnable holdRunnable = new AlarmRunnable(this, 0);
    /**
     * True while the siren sounds; the tone thread runs until it turns false.
     */
    public volatile boolean playing;
    /**
     * The alarm volume before the siren raised it, -1 when unknown.
     */
    public int savedVolume = -1;
    public volatile AudioTrack track;
    public TextView stopOverlay;

    public void updateUi() {
        stopOverlay.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    public void stopAlarm() {
        playing = false;
        handler.removeCallbacks(holdRunnable);
        if (savedVolume >= 0) {
            AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
            try {
                audio.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
            } catch (Exception e) {
                // the volume may not be changeable (do not disturb)
            }
            savedVolume = -1;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateUi();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(UiHelper.createHeader(this, getString(R.string.tool_alarm), new ActivityFinisher(0, this)));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UiHelper.toPixels(this, 16);
        content.setPadding(pad, pad, pad, pad);
        // The click does nothing: the siren starts only when the tile is held.
        TextView hold = UiHelper.instance.createTile(this, getString(R.string.alarm_hold), new SettingsCheckFunction(0));
        hold.setOnTouchListener(new TouchHandler(this, 0));
        content.addView(hold, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.scaledPixels(this, 110)));
        TextView hint = UiHelper.createStyledText(UiHelper.instance, this, 17.0F, R.color.text_dim, 8);
        hint.setText(getString(R.string.alarm_hint));
        hint.setPadding(0, pad, 0, 0);
        content.addView(hint, UiHelper.matchWidthParams());
        column.addView(content);
        frame.addView(column);
        // Added last and full size, so while the siren sounds it covers everything, header included.
        TextView overlay = UiHelper.createStyledText(UiHelper.instance, this, 22.0F, 0, 12);
        overlay.setBackgroundColor(UiHelper.getColor(this, R.color.warning));
        overlay.setText(getString(R.string.alarm_stop));
        overlay.setGravity(Gravity.CENTER);
        overlay.setOnTouchListener(new TouchHandler(this, 1));
        this.stopOverlay = overlay;
        frame.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frame);
        updateUi();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen stops the siren, as the lights stop on their screens.
        handler.removeCallbacks(holdRunnable);
        if (playing) stopAlarm();
    }
}
