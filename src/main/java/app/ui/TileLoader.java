/*
 * Background job that reads one tile image from a layer's SQLite tiles table, decodes it, and
 * hands the result to the MapView's main thread as a TileReadyTask. MapView posts one job per
 * missing cache key on its loader thread. The posted result, bitmap or null, is what clears that
 * key from pendingTiles.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.io.CloseableKt;

public final class TileLoader implements Runnable {
    public final ArticleDatabase source;
    public final int zoom;
    public final int column;
    public final int row;
    public final MapView view;
    public final long key;

    public TileLoader(ArticleDatabase source, int zoom, int column, int row, MapView view, long key) {
        this.source = source;
        this.zoom = zoom;
        this.column = column;
        this.row = row;
        this.view = view;
        this.key = key;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        try {
            ArticleDatabase src = this.source;
            int z = this.zoom;
            int x = this.column;
            int rowFromTop = this.row;
            // At zoom 3 there are 8 rows, so row 0 from the top is queried as row 7.
            int tilecount = 1 << z;
            // Rows in the tiles table count from the bottom, so the row index is flipped.
            int rowFromBottom = (tilecount - 1) - rowFromTop;
            SQLiteDatabase mapDatabase = src.database;
            String[] selectionArgs = {String.valueOf(z), String.valueOf(x), String.valueOf(rowFromBottom)};
            Cursor cursor = mapDatabase.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?", selectionArgs);
            Bitmap decoded;
            try {
                // A missing row gives a null bitmap, and decodeByteArray also returns null for
                // data it cannot decode.
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    decoded = BitmapFactory.decodeByteArray(data, 0, data.length, src.decodeOptions);
                } else {
                    decoded = null;
                }
            } catch (Throwable failure) {
                // Closes the cursor, recording any close error as suppressed, then rethrows to the
                // outer catch.
                CloseableKt.closeFinally(cursor, failure);
                throw failure;
            }
            cursor.close();
            bitmap = decoded;
        } catch (Exception ignored) {
        }

        // The result is still posted after an Exception, with a null bitmap, so the key leaves
        // pendingTiles and a later draw can request the tile again.
        MapView target = this.view;
        target.mainHandler.post(new TileReadyTask(target, this.key, bitmap));
    }
}
