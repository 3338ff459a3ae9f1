package app.ui;

import app.valnolio.support.AppUtils;
import kotlin.jvm.functions.Function0;

/**
 * Moves the map to a target centre and keeps zoom and centre in range. It then redraws and
 * notifies onChange.
 */
public final class ViewportUpdater implements Runnable {
    public final double targetX;
    public final double targetY;
    public final MapView view;

    public ViewportUpdater(MapView mapView, double d, double d2) {
        this.view = mapView;
        this.targetX = d;
        this.targetY = d2;
    }

    @Override
    public final void run() {
        MapView mapView = this.view;
        // zoom is capped at 16 and kept within the view's zoom range
        double zoom = Math.min(mapView.targetZoom, 16.0);
        double minZoom = mapView.minZoom;
        // Example: targetZoom 18, minZoom 3 and maxZoom 14 give 16 after the cap, then 14 after
        // clamping.
        mapView.zoom = AppUtils.clamp(zoom < minZoom ? minZoom : zoom, minZoom, mapView.maxZoom);
        MapBounds bounds = mapView.bounds;
        // The centre is clamped to the bounds on each axis separately.
        mapView.centerX = AppUtils.clamp(this.targetX, bounds.minX, bounds.maxX);
        mapView.centerY = AppUtils.clamp(this.targetY, bounds.minY, bounds.maxY);
        mapView.invalidate();
        Function0 onChange = mapView.onChange;
        if (onChange != null) {
            onChange.invoke();
        }
    }
}
