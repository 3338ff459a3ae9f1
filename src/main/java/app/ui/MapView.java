/*
 * Draws a Mercator tile map from one or more tile databases, with markers and an optional
 * crosshair, and handles pan and zoom. The view state is zoom plus a center longitude and
 * latitude; gestures and zoomAt change it, clamp it to the main map's region, redraw and call
 * onChange. onDraw picks the tiles covering the view and draws those found in tileCache. It queues
 * each missing tile once as a TileLoader on a background HandlerThread, whose TileReadyTask runs
 * back on the main looper to cache the bitmap and redraw. tileCache and pendingTiles are therefore
 * touched only on the main thread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.core.MapUtil;
import app.valnolio.MapActivity;
import app.valnolio.R;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class MapView extends View {
    public double zoom;
    public double longitude;
    public double latitude;
    public boolean crosshair;
    public Function0 onChange;
    public final ArticleDatabase source;
    public final MapRegion mapInfo;
    /**
     * All tile sources: the other sources first in descending maxZoom order, then the main source
     * last. A layer's index here is part of each cache key.
     */
    public final ArrayList layers;
    /**
     * Deepest zoom any layer stores; onDraw clamps the tile level to it.
     */
    public final int maxZoom;
    public final BitmapCache tileCache;
    /**
     * Packed keys already posted to the loader and not yet answered, so one tile is never loaded
     * twice at once.
     */
    public final HashSet pendingTiles;
    public final HandlerThread loaderThread;
    public final Handler loaderHandler;
    public final Handler mainHandler;
    public final Paint tilePaint;
    public final Rect srcRect;
    public final RectF dstRect;
    public final double minZoom;
    /**
     * Zoom may go two levels past the deepest tiles, and those levels draw upscaled tiles.
     */
    public final double maxZoomLimit;
    public List marks;
    public final float density;
    public final Paint markPaint;
    public final Paint markRingPaint;
    public final Paint labelPaint;
    public final Paint crosshairPaint;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public MapView(MapActivity activity, ArticleDatabase source, ArrayList otherSources) {
        super(activity);
        this.source = source;
        this.mapInfo = source.info;
        this.layers = (ArrayList) CollectionsKt.plus(CollectionsKt.sortedWith(otherSources, new SortComparator(4)), source);
        Iterator iterator = this.layers.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        // Finds the largest maxZoom; layers always holds at least the main source, so the list is
        // not empty here.
        int highestZoom = ((ArticleDatabase) iterator.next()).info.maxZoom;
        while (iterator.hasNext()) {
            int layerZoom = ((ArticleDatabase) iterator.next()).info.maxZoom;
            if (highestZoom < layerZoom) {
                highestZoom = layerZoom;
            }
        }

        this.maxZoom = highestZoom;
        MapRegion region = this.mapInfo;
        int lowestZoom = region.minZoom;
        // Starts halfway through the main region's zoom range using integer division, never below
        // minZoom: min 5 and max 12 give 17 / 2 = 8.
        double middleZoom = (region.maxZoom + lowestZoom) / 2;
        double lowest = lowestZoom;
        this.zoom = middleZoom < lowest ? lowest : middleZoom;
        double lonSum = region.minLon + region.maxLon;
        double two = 2;
        this.longitude = lonSum / two;
        this.latitude = (region.minLat + region.maxLat) / two;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // One tile per 256 px on each axis, plus two for partly visible tiles at the edges.
        int columns = metrics.widthPixels / 256 + 2;
        int visibleTiles = (metrics.heightPixels / 256 + 2) * columns;
        // Cache size is twice the visible tile count, at least 80, capped at a quarter of the max
        // heap divided by 131072, and never under 24. For example, a 1080x1920 screen gives 6*9 =
        // 54 tiles, so 108 are wanted; with a 256 MiB heap the cap is 512, so the cache holds 108
        // entries.
        int memoryLimit = (int) (Runtime.getRuntime().maxMemory() / 4 / 131072);
        int wanted = visibleTiles * 2;
        if (wanted < 80) {
            wanted = 80;
        }

        if (wanted <= memoryLimit) {
            memoryLimit = wanted;
        }

        int cacheSize = memoryLimit < 24 ? 24 : memoryLimit;

        this.tileCache = new BitmapCache(cacheSize);
        this.pendingTiles = new HashSet();
        // Tile reads run in order on this one background thread, and mainHandler brings the
        // results back to the UI thread.
        HandlerThread thread = new HandlerThread("karte");

        thread.start();
        this.loaderThread = thread;
        this.loaderHandler = new Handler(this.loaderThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths tiles drawn at a scaled size.
        this.tilePaint = new Paint(2);
        this.srcRect = new Rect(0, 0, 256, 256);
        this.dstRect = new RectF();
        this.minZoom = this.mapInfo.minZoom;
        this.maxZoomLimit = this.maxZoom + 2.0;
        this.marks = EmptyList.INSTANCE;
        this.density = activity.getResources().getDisplayMetrics().density;
        Paint fill = new Paint(1);

        fill.setColor(activity.getResources().getColor(R.color.accent));
        this.markPaint = fill;
        Paint ring = new Paint(1);

        ring.setColor(-16777216);
        ring.setStyle(Paint.Style.STROKE);
        float strokeWidth = 3 * this.density;
        ring.setStrokeWidth(strokeWidth);
        this.markRingPaint = ring;
        Paint label = new Paint(1);

        label.setColor(activity.getResources().getColor(R.color.accent));
        label.setTextSize(18 * this.density);
        label.setFakeBoldText(true);
        label.setShadowLayer(4 * this.density, 0.0F, 0.0F, -16777216);
        this.labelPaint = label;
        Paint cross = new Paint(1);

        cross.setColor(activity.getResources().getColor(R.color.warning));
        cross.setStrokeWidth(strokeWidth);
        this.crosshairPaint = cross;
        this.scaleDetector = new ScaleGestureDetector(activity, new MapScaleListener(this));
        this.gestureDetector = new GestureDetector(activity, new MapGestureListener(this));
    }

    /**
     * Zooms by delta around the view's middle, so the center coordinates stay put apart from
     * clamping.
     */
    public static void zoomCentered(MapView mapView, double delta) {
        mapView.zoomAt(delta, mapView.getWidth() / 2.0F, mapView.getHeight() / 2.0F);
    }

    /**
     * Zooms by delta levels while keeping the map point under (focusX, focusY) fixed on screen,
     * then clamps the center to the region, redraws and calls onChange.
     */
    public final void zoomAt(double delta, float focusX, float focusY) {
        // The clamped zoom, not zoom + delta, sets the scale, so a request past the limits leaves
        // scale 1 and the map does not shift.
        double clampedZoom = RangesKt.coerceIn(this.zoom + delta, this.minZoom, this.maxZoomLimit);
        double centerX = MapUtil.longitudeToTileX(this.longitude, this.zoom);
        double centerY = MapUtil.latitudeToTileY(this.latitude, this.zoom);
        double focusXValue = focusX;
        // World pixel under the focus: the center plus the focus's offset from the view middle.
        double focusTileX = focusXValue - this.getWidth() / 2.0 + centerX;
        double focusYValue = focusY;
        double focusTileY = focusYValue - this.getHeight() / 2.0 + centerY;
        // Computed before zoom is overwritten; the world pixel grid grows by this factor.
        double scale = Math.pow(2.0, clampedZoom - this.zoom);

        this.zoom = clampedZoom;
        // The focus pixel scaled to the new zoom, minus its screen offset, becomes the new center.
        // For example, going from zoom 10 to 11 with the focus 100 px right of center, cx+100
        // becomes 2cx+200, so the center becomes 2cx+100 and the focus stays 100 px right.
        double newLongitude = (focusTileX * scale - (focusXValue - this.getWidth() / 2.0)) / (Math.pow(2.0, this.zoom) * 256.0) * 360.0 - 180.0;
        MapRegion region = this.mapInfo;
        this.longitude = RangesKt.coerceIn(newLongitude, region.minLon, region.maxLon);
        this.latitude = RangesKt.coerceIn(MapUtil.tileYToLatitude(focusTileY * scale - (focusYValue - this.getHeight() / 2.0), this.zoom), region.minLat, region.maxLat);
        this.invalidate();
        Function0 listener = this.onChange;

        if (listener != null) {
            listener.invoke();
        }

    }

    public final boolean getCrosshair() {
        return this.crosshair;
    }

    public final List<MarkerPoint> getMarks() {
        return this.marks;
    }

    public final Function0 getOnChange() {
        return this.onChange;
    }

    public final double getZoom() {
        return this.zoom;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Tiles come from the integer level below zoom, held between the main region's minZoom and
        // the deepest layer, and tileSize stretches them to the fractional zoom. Zoom 12.5 gives
        // level 12 drawn at about 362 px, and zoom 15 with maxZoom 14 gives level 14 drawn at 512
        // px.
        int level = (int) Math.floor(this.zoom);
        MapRegion region = this.mapInfo;
        int tileZoom = RangesKt.coerceIn(level, region.minZoom, this.maxZoom);
        double currentZoom = this.zoom;
        double tileZoomValue = tileZoom;
        float tileSize = (float) (Math.pow(2.0, currentZoom - tileZoomValue) * 256.0);
        double centerTileX = MapUtil.longitudeToTileX(this.longitude, tileZoomValue);
        double scaledX = Math.pow(2.0, this.zoom - tileZoomValue) * centerTileX;
        double centerTileY = MapUtil.latitudeToTileY(this.latitude, tileZoomValue);
        double scaledY = Math.pow(2.0, this.zoom - tileZoomValue) * centerTileY;
        double left = scaledX - this.getWidth() / 2.0;
        double top = scaledY - this.getHeight() / 2.0;
        double size = tileSize;
        // Inclusive range of tile columns and rows that overlap the view, counted from the view's
        // top-left world pixel.
        int column = (int) Math.floor(left / size);
        int lastColumn = (int) Math.floor((left + this.getWidth()) / size);
        int firstRow = (int) Math.floor(top / size);
        int lastRow = (int) Math.floor((top + this.getHeight()) / size);
        int tileCount = 1 << tileZoom;

        if (column <= lastColumn) {
            while (true) {
                if (firstRow <= lastRow) {
                    int row = firstRow;

                    while (true) {
                        // Skips tiles outside the 2^level grid, which happens when the view
                        // extends past the world edge.
                        if (column >= 0 && row >= 0 && column < tileCount && row < tileCount) {
                            ArrayList layerList = this.layers;
                            int regionMaxZoom = region.maxZoom;
                            ArticleDatabase layer = this.source;
                            // Beyond the main map's zoom range, prefer a layer that covers this tile.
                            if (tileZoom > regionMaxZoom) {
                                // Center of the tile in degrees; the latitude inverts the Mercator
                                // projection as atan(sinh(y)).
                                double tileLon = (column + 0.5) * 256.0 / (Math.pow(2.0, tileZoomValue) * 256.0) * 360.0 - 180.0;
                                double mercator = 3.141592653589793 - (row + 0.5) * 256.0 * 6.283185307179586 / (Math.pow(2.0, tileZoomValue) * 256.0);
                                double tileLat = Math.toDegrees(Math.atan((Math.exp(mercator) - Math.exp(-mercator)) * 0.5));
                                // The first match wins. Because layers is sorted deepest first,
                                // this picks the deepest layer that has this level and contains
                                // the tile center, and falls back to the main source when none
                                // does.
                                Iterator iterator = layerList.iterator();

                                Object match = null;
                                while (iterator.hasNext()) {
                                    Object candidate = iterator.next();
                                    MapRegion bounds = ((ArticleDatabase) candidate).info;
                                    if (tileZoom >= bounds.minZoom && (tileLon > bounds.minLon) && (tileLon < bounds.maxLon) && (tileLat > bounds.minLat) && (tileLat < bounds.maxLat)) {
                                        match = candidate;
                                        break;
                                    }
                                }

                                ArticleDatabase covering = (ArticleDatabase) match;
                                if (covering != null) {
                                    layer = covering;
                                }
                            }

                            // Number of levels the layer lacks, so the tile is cut from its
                            // ancestor that many levels up. Level 14 from a layer ending at 12
                            // gives shift 2, so the ancestor is (column>>2, row>>2) at level 12.
                            int shift = tileZoom - layer.info.maxZoom;
                            if (shift < 0) {
                                shift = 0;
                            }
                            int sourceZoom = tileZoom - shift;
                            int sourceColumn = column >> shift;
                            int sourceRow = row >> shift;
                            // Key packs layer index, zoom, column and row into one long.
                            long key = (long) layerList.indexOf(layer) << 56 | (long) sourceZoom << 48 | (long) sourceColumn << 24 | sourceRow;
                            // Row fills the low 24 bits, column the next 24, zoom the next 8 and
                            // the layer index the top 8, so keys stay distinct while column and
                            // row are below 2^24.
                            Long cacheKey = key;
                            Bitmap bitmap = this.tileCache.get(cacheKey);
                            if (bitmap == null) {
                                // HashSet.add returns false when the key is already queued, so
                                // each missing tile is posted once until its TileReadyTask clears
                                // it. The tile stays blank until that task redraws.
                                if (this.pendingTiles.add(key)) {
                                    this.loaderHandler.post(new TileLoader(layer, sourceZoom, sourceColumn, sourceRow, this, key));
                                }
                            }

                            if (bitmap != null) {
                                // With shift 2 the span is 256 >> 2 = 64 px, and mask 3 selects
                                // which of the 4 by 4 sub-squares of the ancestor belongs to this
                                // tile. With shift 0 the whole 256 px tile is used.
                                int span = 256 >> shift;
                                int mask = (1 << shift) - 1;
                                int srcLeft = (column & mask) * span;
                                int srcTop = (mask & row) * span;
                                Rect src = this.srcRect;
                                src.set(srcLeft, srcTop, srcLeft + span, span + srcTop);
                                float dstLeft = (float) (column * tileSize - left);
                                float dstTop = (float) (row * tileSize - top);
                                RectF dst = this.dstRect;
                                dst.set(dstLeft, dstTop, dstLeft + tileSize, dstTop + tileSize);
                                canvas.drawBitmap(bitmap, src, dst, this.tilePaint);
                            }
                        }

                        if (row == lastRow) {
                            break;
                        }

                        ++row;
                    }
                }

                if (column == lastColumn) {
                    break;
                }

                ++column;
            }
        }

        // Markers are placed by their world-pixel offset from the view center at the current zoom.
        double viewTileX = MapUtil.longitudeToTileX(this.longitude, this.zoom);
        double viewTileY = MapUtil.latitudeToTileY(this.latitude, this.zoom);
        float density = this.density;
        float radius = 10 * density;

        for (MarkerPoint mark : (List<MarkerPoint>) this.marks) {
            double markLatitude = mark.latitude.doubleValue();
            double offsetX = MapUtil.longitudeToTileX(mark.longitude.doubleValue(), this.zoom) - viewTileX;
            float x = (float) (this.getWidth() / 2.0 + offsetX);
            double offsetY = MapUtil.latitudeToTileY(markLatitude, this.zoom) - viewTileY;
            float y = (float) (this.getHeight() / 2.0 + offsetY);
            // Markers more than 200 px beyond any edge are skipped, and closer ones are drawn even
            // when partly off screen.
            if (!(x < -200.0F) && !(y < -200.0F) && !(x > this.getWidth() + 200) && !(y > this.getHeight() + 200)) {
                // Draws the fill first and the ring over it; the label sits right of the circle,
                // with its baseline just below the center.
                canvas.drawCircle(x, y, radius, this.markPaint);
                canvas.drawCircle(x, y, radius, this.markRingPaint);
                String label = mark.label;
                if (label.length() > 0) {
                    canvas.drawText(label, 1.6F * radius + x, 0.6F * radius + y, this.labelPaint);
                }
            }
        }

        // Four arms run from 5 dp to 22 dp out from the center, leaving the middle clear.
        if (this.crosshair) {
            float midX = this.getWidth() / 2.0F;
            float midY = this.getHeight() / 2.0F;
            float outer = 22 * density;
            float inner = 5 * density;
            Paint paint = this.crosshairPaint;
            canvas.drawLine(midX - outer, midY, midX - inner, midY, paint);
            canvas.drawLine(midX + inner, midY, midX + outer, midY, paint);
            canvas.drawLine(midX, midY - outer, midX, midY - inner, paint);
            canvas.drawLine(midX, midY + inner, midX, midY + outer, paint);
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // The scale detector sees every event, but the gesture detector sees them only while no
        // pinch is running, so a pinch does not also pan or count as a double tap.
        ScaleGestureDetector detector = this.scaleDetector;
        detector.onTouchEvent(e);
        if (!detector.isInProgress()) {
            this.gestureDetector.onTouchEvent(e);
        }

        return true;
    }

    public final void setCrosshair(boolean crosshair) {
        this.crosshair = crosshair;
        invalidate();
    }

    public final void setMarks(List<MarkerPoint> marks) {
        this.marks = marks;
        invalidate();
    }

    public final void setOnChange(Function0 onChange) {
        this.onChange = onChange;
    }
}
