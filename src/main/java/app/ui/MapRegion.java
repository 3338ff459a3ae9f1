package app.ui;

import java.io.File;

/**
 * One .mbtiles map file and its metadata: title, bounds in degrees and zoom range.
 */
public final class MapRegion {
    public File file;
    public String title;
    public double minLon, minLat, maxLon, maxLat;
    public int minZoom, maxZoom;
}
