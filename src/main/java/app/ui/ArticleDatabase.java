/*
 * Opens a map region's database file once, at construction, and keeps it together with the region
 * and one shared set of bitmap decode options.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import kotlin.jvm.internal.Intrinsics;

/** Read-only connection to a database file, with decode options for RGB_565 bitmaps. */
public final class ArticleDatabase {
    public final MapRegion info;
    public final SQLiteDatabase database;
    public final BitmapFactory.Options decodeOptions;

    public ArticleDatabase(MapRegion place) {
        Intrinsics.checkNotNullParameter(place, "info");
        this.info = place;
        // Flag 1 is OPEN_READONLY, and the null factory gives plain cursors; openDatabase throws
        // if the file cannot be opened.
        this.database = SQLiteDatabase.openDatabase(place.file.getPath(), null, 1);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and has no alpha, which halves memory against
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.decodeOptions = options;
    }
}
