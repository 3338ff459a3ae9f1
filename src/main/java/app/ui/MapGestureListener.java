/*
 * Turns one-finger gestures on a MapView into map moves. A scroll shifts the center by the dragged
 * pixel distance, clamps it to the map region, redraws and notifies onChange. A double tap zooms
 * in one level around the tapped point.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.MapUtil;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MapView view;

    public MapGestureListener(MapView view) {
        super();
        this.view = view;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        MapView mapView = this.view;
        // Center in world pixels at the current zoom, moved by the scroll distance.
        double tileX = MapUtil.longitudeToTileX(mapView.longitude, mapView.zoom) + (double) distanceX;
        double tileY = MapUtil.latitudeToTileY(mapView.latitude, mapView.zoom) + (double) distanceY;
        // Inverse of longitudeToTileX: at zoom 0, pixel 128 of 256 gives 128/256*360-180 = 0.
        double newLongitude = tileX / (Math.pow(2.0, mapView.zoom) * 256.0) * 360.0 - 180.0;
        MapRegion region = mapView.mapInfo;
        mapView.longitude = RangesKt.coerceIn(newLongitude, region.minLon, region.maxLon);
        mapView.latitude = RangesKt.coerceIn(MapUtil.tileYToLatitude(tileY, mapView.zoom), region.minLat, region.maxLat);
        mapView.invalidate();
        Function0 onChange = mapView.onChange;
        if (onChange != null) {
            onChange.invoke();
        }

        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        this.view.zoomAt(1.0, x, y);
        return true;
    }
}
