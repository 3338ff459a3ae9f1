/*
 * A Function1 for the map zoom buttons of MapActivity: kind 0 passes -1.0 and any other kind
 * passes 1.0 to MapView.zoomCentered.
 */
package app.ui;

import android.view.View;

import app.valnolio.MapActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ZoomClickListener implements Function1 {
    public final MapActivity activity;
    public final int kind;

    public ZoomClickListener(MapActivity mapActivity, int i) {
        this.kind = i;
        this.activity = mapActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        MapActivity mapActivity = this.activity;
        int kind = this.kind;
        View view = (View) obj;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(view, "it");
                MapView mapView = mapActivity.mapView;
                // A tap that arrives before the map view exists does nothing instead of throwing.
                if (mapView != null) {
                    MapView.zoomCentered(mapView, -1.0);
                }
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(view, "it");
                MapView mapView = mapActivity.mapView;
                if (mapView != null) {
                    MapView.zoomCentered(mapView, 1.0);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
