/*
 * Touch listener for two AlarmActivity controls and one LightActivity control, chosen by kind.
 * Kind 0 schedules holdRunnable on press and cancels it on release, so it runs only after an 800
 * ms hold. Kind 1 stops a playing alarm on touch down. Any other kind schedules hideRunnable on
 * press when the torch is off, and clicks on release only when the torch stayed on.
 */
package app.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import app.valnolio.AlarmActivity;
import app.valnolio.LightActivity;

public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final BaseActivity target;

    public TouchHandler(BaseActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.kind) {
            case 0: {
                final AlarmActivity activity = (AlarmActivity) this.target;
                // Action codes: 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL.
                switch (event.getActionMasked()) {
                    case 0: {
                        if (!activity.playing) {
                            view.setPressed(true);
                            // holdRunnable runs only if the finger stays down for 800 ms, because
                            // a lift or cancel removes it first. Nothing is scheduled while the
                            // alarm is playing.
                            activity.handler.postDelayed(activity.holdRunnable, 800L);
                            break;
                        }
                        break;
                    }
                    case 1:
                    case 3: {
                        activity.handler.removeCallbacks(activity.holdRunnable);
                        view.setPressed(false);
                        break;
                    }
                    default:
                        break;
                }

                // Returning false lets the view also handle the event itself.
                return false;
            }
            case 1: {
                final AlarmActivity activity = (AlarmActivity) this.target;
                if ((event.getActionMasked() == 0) && activity.playing) {
                    activity.stopAlarm();
                }

                // Consumes every event, so the view's own handling never sees this touch.
                return true;
            }
            default: {
                final LightActivity activity = (LightActivity) this.target;
                int actionMasked = event.getActionMasked();
                Handler handler = activity.handler;
                ActionTask hideRunnable = activity.hideRunnable;
                switch (actionMasked) {
                    case 0: {
                        view.setPressed(true);
                        // screenLightOn records whether the torch was on at touch down, and
                        // hideRunnable is scheduled for 800 ms only when it was off.
                        if (!(activity.screenLightOn = activity.torch.torchOn)) {
                            handler.postDelayed(hideRunnable, 800L);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        handler.removeCallbacks(hideRunnable);
                        view.setPressed(false);
                        // A release counts as a click only if the finger lifts inside the view's
                        // bounds and the torch was on both at press and at release.
                        boolean insideView = (event.getX() >= 0f) && (event.getY() >= 0f) && (event.getX() <= view.getWidth()) && (event.getY() <= view.getHeight());

                        if (activity.screenLightOn && (insideView && activity.torch.torchOn)) {
                            view.performClick();
                        }

                        // Resets the flag so the next touch starts with a fresh record.
                        activity.screenLightOn = false;
                        break;
                    }
                    case 3: {
                        handler.removeCallbacks(hideRunnable);
                        view.setPressed(false);
                        activity.screenLightOn = false;
                        break;
                    }
                    default:
                        break;
                }

                return true;
            }
        }
    }
}
