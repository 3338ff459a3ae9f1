/*
 * Five unrelated callbacks live behind one Function1. Kind 0 wipes a checklist's ticks and
 * recreates its screen. Kind 1 returns a map position as an activity result, kind 2 throttles
 * copy-progress posts, and kind 3 hands SetupActivity to a stored function. Any other kind opens
 * an unlock web page for a device id. target and payload are cast per kind, so the constructor
 * arguments must match the kind or invoke throws ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.valnolio.ChecklistActivity;
import app.valnolio.MapActivity;
import app.valnolio.MapsActivity;
import app.valnolio.SetupActivity;
import app.valnolio.UnlockActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.LongRef;

import java.util.ArrayList;

// Shared callback whose behaviour is selected by kind.
public final class ClickAction implements Function1 {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ClickAction(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override public final Object invoke(Object input) {
        Object capturedTarget = this.target;
        Object capturedPayload = this.payload;

        switch (this.kind) {
            case 0: {
                View it = (View) input;
                ChecklistActivity activity = (ChecklistActivity) capturedTarget;
                String checklistId = (String) capturedPayload;

                SharedPreferences prefs = activity.getSharedPreferences("checklists", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Every key of this list starts with the id and a colon. Keys are read from a
                // copy, removals are batched in the editor, and apply writes them once.
                String prefix = checklistId + ":";
                for (String key : new ArrayList<>(prefs.getAll().keySet())) {
                    if (key.startsWith(prefix)) editor.remove(key);
                }

                editor.apply();
                // recreate rebuilds the activity so its checkboxes are read again from the now
                // cleared preferences.
                activity.recreate();

                return Unit.INSTANCE;
            }
            case 1: {
                View it = (View) input;
                MapView mapView = (MapView) capturedTarget;
                MapActivity activity = (MapActivity) capturedPayload;

                double latitude = mapView.latitude;
                double longitude = mapView.longitude;

                // The caller receives the map view's current latitude and longitude as doubles
                // under "lat" and "lon".
                Intent resultIntent = new Intent()
                    .putExtra("lat", latitude)
                    .putExtra("lon", longitude);

                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();

                return Unit.INSTANCE;
            }
            case 2: {
                // Unboxed from Long, so a null input would throw NullPointerException.
                long timestampNanos = (Long) input;
                LongRef lastProgressUpdate = (LongRef) capturedTarget;
                MapsActivity activity = (MapsActivity) capturedPayload;

                // Throttles updates: a new task goes to the UI thread only when the input (bytes
                // copied) has moved more than 5,000,000 since the last posted one.
                if (timestampNanos - lastProgressUpdate.element > 5_000_000L) {
                    // Example: with 0 stored, an input of 6,000,000 is posted and stored; a
                    // following 9,000,000 differs by only 3,000,000 and is dropped. The caller
                    // owns the LongRef, so this state persists across calls.
                    lastProgressUpdate.element = timestampNanos;
                    activity.runOnUiThread(new CopyProgressTask(activity, timestampNanos));
                }

                return Unit.INSTANCE;
            }
            case 3: {
                View it = (View) input;
                Function1 configure = (Function1) capturedTarget;
                SetupActivity activity = (SetupActivity) capturedPayload;
                // The clicked view is ignored; only the activity reaches the stored function.
                configure.invoke(activity);
                return Unit.INSTANCE;
            }
            default: {
                View it = (View) input;
                String deviceId = (String) capturedPayload;
                UnlockActivity activity = (UnlockActivity) capturedTarget;

                // Taps within 800 ms of the last resume are ignored.
                if (!activity.wasRecentlyResumed()) {
                    // Any exception from building or starting the VIEW intent, such as no app able
                    // to open it, is swallowed, and the tap does nothing.
                    try {
                        String lang = activity.getLang();
                        // Only "en" selects the English page. Any other language, including "de",
                        // gets the other address, with the device id appended.
                        String url = (lang.equals("en") ?
                            "https://vendor.example/en/unlock.html?geraet=" :
                            "https://vendor.example/freischalten.html?geraet=").concat(deviceId);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                    } catch (Exception ignored) {}
                }
                return Unit.INSTANCE;
            }
        }
    }
}
