/*
 * Shows a CompassView under a header and turns it with the rotation vector sensor, falling back to
 * the geomagnetic rotation vector. When neither sensor exists, it shows a notice above the dial.
 * The listener is registered in onResume and unregistered in onPause, so readings arrive only
 * while the screen is in front. Each reading sets the view's rotation and asks for a redraw.
 */
package app.valnolio;

import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.CompassView;
import app.ui.UiHelper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A compass dial turned by the rotation vector sensor while the screen is shown.
 */
public final class CompassActivity extends BaseActivity implements SensorEventListener {
    public SensorManager sensorManager;
    /**
     * Null when the device has no orientation sensor; the dial then stays at north up.
     */
    public Sensor sensor;
    public CompassView compass;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(UiHelper.createHeader(this, getString(R.string.tool_compass), new ActivityFinisher(5, this)));
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Devices without a gyroscope may offer only the magnetometer-based vector.
        if (sensor == null) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
        // Both lookups returned nothing, so the notice explains why the dial will not move.
        if (sensor == null) {
            TextView missing = UiHelper.createStyledText(UiHelper.instance, this, 18.0F, R.color.text_dim, 8);
            missing.setText(getString(R.string.compass_no_sensor));
            int pad = UiHelper.toPixels(this, 16);
            missing.setPadding(pad, pad, pad, 0);
            root.addView(missing, UiHelper.matchWidthParams());
        }
        compass = new CompassView(this, getLang());
        // A height of 0 with weight 1 gives the dial all the space left below the header and the
        // notice.
        root.addView(compass, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        setContentView(root);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public final void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Fresh arrays on each reading: a 3×3 rotation matrix and the azimuth, pitch and roll
        // angles.
        float[] matrix = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        // getOrientation gives the azimuth in radians from -π to π. For example, -π/2 is -90°, and
        // adding 360 and then taking % 360 turns it into 270.
        SensorManager.getOrientation(matrix, orientation);
        // Azimuth in degrees clockwise from north, 0 to 360.
        compass.rotation = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        // Only azimuth is used; the redraw picks up the new rotation.
        compass.invalidate();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
