/*
 * Main-thread end of a tile load: clears the key from MapView.pendingTiles, and for a decoded
 * bitmap caches it and redraws.
 */
package app.ui;

import android.graphics.Bitmap;

public final class TileReadyTask implements Runnable {
    public final MapView view;
    public final long key;
    public final Bitmap bitmap;

    public TileReadyTask(MapView view, long key, Bitmap bitmap) {
        this.view = view;
        this.key = key;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        this.view.pendingTiles.remove(this.key);
        Bitmap loaded = this.bitmap;
        // A null result caches nothing and skips the redraw, so the next draw queues the tile
        // again.
        if (loaded != null) {
            MapView target = this.view;
            long tileKey = this.key;
            target.tileCache.put(Long.valueOf(tileKey), loaded);
            this.view.invalidate();
        }

    }
}
