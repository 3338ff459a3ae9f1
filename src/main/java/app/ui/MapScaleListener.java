/*
 * Turns pinch gestures into MapView zoom changes around the pinch focus point.
 */
package app.ui;

import android.view.ScaleGestureDetector;

public final class MapScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final MapView view;

    public MapScaleListener(MapView view) {
        super();
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector d) {
        // Log base 2 of the scale factor: doubling the finger span gives +1 level, and halving
        // gives -1.
        double zoomDelta = Math.log((double) d.getScaleFactor()) / Math.log(2.0);
        float focusX = d.getFocusX();
        float focusY = d.getFocusY();
        this.view.zoomAt(zoomDelta, focusX, focusY);
        return true;
    }
}
