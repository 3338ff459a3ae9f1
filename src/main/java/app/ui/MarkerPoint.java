package app.ui;

/** A labelled point drawn on the map: latitude, longitude and the text shown beside it. */
public final class MarkerPoint {
    public final Double latitude;
    public final Double longitude;
    public final String label;

    public MarkerPoint(Double latitude, Double longitude, String label) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
    }
}
