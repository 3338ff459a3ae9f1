package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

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
        double zoom = Math.min(mapView.maxZoomLimit, 16.0);
        double minZoom = mapView.minZoom;
        // Example: maxZoomLimit 16, minZoom 3 and maxZoom 14 give 16 after the cap, then 14 after
        // clamping.
        mapView.zoom = RangesKt.coerceIn(zoom < minZoom ? minZoom : zoom, minZoom, mapView.maxZoom);
        MapRegion bounds = mapView.mapInfo;
        // The centre is clamped to the bounds on each axis separately; targetX is the latitude.
        mapView.latitude = RangesKt.coerceIn(this.targetX, bounds.minLat, bounds.maxLat);
        mapView.longitude = RangesKt.coerceIn(this.targetY, bounds.minLon, bounds.maxLon);
        mapView.invalidate();
        Function0 onChange = mapView.onChange;
        if (onChange != null) {
            onChange.invoke();
        }
    }
}
