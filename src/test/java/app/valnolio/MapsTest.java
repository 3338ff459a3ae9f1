/*
 * Tests for offline maps: the map list, opening and drawing a map, zoom and pan, marks, picking a
 * point, deleting, importing and the download link. makeMap writes small MBTiles SQLite files
 * whose zoom-0 tile is red and zoom-1 tiles blue, so reading the centre pixel after drawing tells
 * which zoom level was drawn. Native graphics mode makes the bitmaps really render. touch() builds
 * multi-pointer events for double-tap, pinch and drag.
 */
package app.valnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.WindowManager;
import app.ui.MapView;
import app.valnolio.support.AppUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Offline maps: list, open and draw, zoom and pan, marks, pick, delete, import, download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A map over lon 0..90, lat 0..60 with a red zoom-0 tile and blue zoom-1 tiles. */
    private File makeMap(File file, String title, int padBytes) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata(name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles(zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES('name',?),('bounds','0,0,90,60'),('minzoom','0'),('maxzoom','1')", new Object[] {title});
        // padBytes of 2,600,000 makes the list show the file as "3 MB"; with 0 it shows "0 MB".
        db.execSQL("INSERT INTO tiles VALUES(0,0,0,?),(9,0,0,?)", new Object[] {png(Color.RED), new byte[padBytes]});
        // i from 0 to 3 gives column i/2 and row i%2: (0,0), (0,1), (1,0), (1,1), the four tiles
        // of zoom 1.
        for (int i = 0; i < 4; i++) db.execSQL("INSERT INTO tiles VALUES(1,?,?,?)", new Object[] {i / 2, i % 2, png(Color.BLUE)});
        db.close();
        return file;
    }

    private File makeMap() throws Exception {
        // Named "a.mbtiles" to match the "file" extra that openMap always adds.
        return makeMap(new File(ctx.getFilesDir(), "a.mbtiles"), "Alpha", 0);
    }

    private static byte[] png(int color) {
        // A 256 × 256 tile filled with one colour and encoded as PNG, as MBTiles tiles are stored.
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private MapActivity openMap(Intent intent) {
        // The "file" extra names the map by file name only; idling afterwards lets posted setup
        // work finish before the view is read.
        MapActivity m = Ui.open(MapActivity.class, intent.putExtra("file", "a.mbtiles"));
        Ui.idle();
        return m;
    }

    /** Draws the map, waits for its tiles, draws again and returns the centre pixel. */
    private static int drawn(MapView v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        Ui.waitFor(() -> v.pendingTiles.isEmpty());
        v.draw(new Canvas(b));
        // The centre pixel lies on whichever tile covers the view's middle, so its colour
        // identifies the zoom level or a mark drawn there.
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /**
     * Each x,y pair in xy becomes one pointer whose id is its index, so four floats give two
     * pointers; the event goes straight to onTouchEvent, skipping dispatch.
     */
    private static void touch(MapView v, int action, long time, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both time, so the gesture detector sees the gaps between
        // the times the tests pass in.
        v.onTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void listShowsEachMapWithTitleAndSize() throws Exception {
        // Opened before any file exists, so the empty-list message shows.
        Ui.find(Ui.open(MapsActivity.class), ctx.getString(R.string.maps_empty));
        makeMap(new File(ctx.getFilesDir(), "b.mbtiles"), "Beta", 0);
        makeMap(new File(ctx.getFilesDir(), "a.mbtiles"), "Alpha", 2_600_000);
        // A file with the .mbtiles extension but no database must not appear in the list.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "c.mbtiles"))) {
            out.write("not a map".getBytes());
        }
        String texts = Ui.texts(Ui.open(MapsActivity.class));
        String delete = ctx.getString(R.string.maps_delete);
        // Alpha comes before Beta although Beta was written first, and each row is title, size and
        // a delete tile.
        String rows = ctx.getString(R.string.maps_intro) + "\nAlpha\n3 MB\n" + delete + "\nBeta\n0 MB\n" + delete + "\n";
        assertTrue(texts, texts.contains(rows + ctx.getString(R.string.maps_download)));
    }

    @Test
    public void mapOpensFromTheListAndDrawsItsTiles() throws Exception {
        makeMap();
        MapsActivity list = Ui.open(MapsActivity.class);
        Ui.click(list, "Alpha");
        MapActivity m = Ui.follow(list, MapActivity.class);
        Ui.find(m, "Alpha");
        // Red means the zoom-0 tile is drawn when the map first opens.
        assertEquals(Color.RED, drawn(m.mapView));
    }

    @Test
    public void zoomByTilesAndGesturesAndPanStayWithinTheMap() throws Exception {
        makeMap();
        MapActivity m = openMap(new Intent(ctx, MapActivity.class));
        MapView v = m.mapView;
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        Ui.click(m, "+");
        assertEquals(1, v.zoom, 0);
        assertEquals(Color.BLUE, drawn(v));
        Ui.click(m, "\u2212");
        Ui.click(m, "\u2212");
        assertEquals(0, v.zoom, 0);
        // double tap zooms in one level
        touch(v, MotionEvent.ACTION_DOWN, 1000, x, y);
        touch(v, MotionEvent.ACTION_UP, 1050, x, y);
        touch(v, MotionEvent.ACTION_DOWN, 1150, x, y);
        touch(v, MotionEvent.ACTION_UP, 1200, x, y);
        assertEquals(1, v.zoom, 1e-9);
        // pinch apart zooms in further
        touch(v, MotionEvent.ACTION_DOWN, 2000, x - 200, y);
        // The second finger is pointer index 1, encoded in the action bits by
        // ACTION_POINTER_INDEX_SHIFT.
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2010, x - 200, y, x + 200, y);
        touch(v, MotionEvent.ACTION_MOVE, 2020, x - 300, y, x + 300, y);
        // The fingers move from 400 px apart to 1200 px apart, three times the distance; the check
        // accepts any zoom above 1.5 up to 3.
        touch(v, MotionEvent.ACTION_MOVE, 2030, x - 600, y, x + 600, y);
        touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2040, x - 600, y, x + 600, y);
        touch(v, MotionEvent.ACTION_UP, 2050, x - 600, y);
        assertTrue("zoom " + v.zoom, v.zoom > 1.5 && v.zoom <= 3);
        // a long drag pans only to the map's edge
        touch(v, MotionEvent.ACTION_DOWN, 3000, x, y);
        // Dragging 5000 px left and down moves the centre east and north; it stops at the map's
        // bounds, lon 90 and lat 60.
        touch(v, MotionEvent.ACTION_MOVE, 3050, x - 5000, y + 5000);
        touch(v, MotionEvent.ACTION_UP, 3100, x - 5000, y + 5000);
        assertEquals(90, v.longitude, 1e-9);
        assertEquals(60, v.latitude, 1e-9);
    }

    @Test
    public void marksAndCentreFromExtrasShow() throws Exception {
        makeMap();
        MapView v = openMap(new Intent(ctx, MapActivity.class).putExtra("lat", 20.0).putExtra("lon", 60.0)
                .putStringArrayListExtra("marks", new ArrayList<>(Arrays.asList("20|60|Camp|North", "x|1|Bad")))).mapView;
        assertEquals(20, v.latitude, 1e-9);
        assertEquals(60, v.longitude, 1e-9);
        assertEquals(1, v.zoom, 0);
        assertEquals(1, v.getMarks().size());
        assertEquals("Camp|North", v.getMarks().get(0).label);
        // The valid mark sits at the centre from the extras, so the centre pixel takes the accent
        // colour.
        assertEquals(ctx.getColor(R.color.accent), drawn(v));
    }

    @Test
    public void pickReturnsTheCentre() throws Exception {
        makeMap();
        // With no position given, the view starts at the centre of the bounds: lat (0+60)/2 = 30
        // and lon (0+90)/2 = 45, which is what comes back.
        MapActivity m = openMap(AppUtils.buildMapPickIntent(ctx, "a.mbtiles", null, null));
        Ui.find(m, ctx.getString(R.string.map_pick_title));
        Ui.find(m, ctx.getString(R.string.map_pick_hint));
        Ui.click(m, ctx.getString(R.string.map_pick_take));
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals(30, shadowOf(m).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(45, shadowOf(m).getResultIntent().getDoubleExtra("lon", 0), 1e-9);
        assertTrue(m.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesTheFile() throws Exception {
        File file = makeMap();
        MapsActivity list = Ui.open(MapsActivity.class);
        Ui.click(list, ctx.getString(R.string.maps_delete));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message names the map by its title; the file must still exist until the
        // positive button is pressed.
        assertEquals(ctx.getString(R.string.maps_delete_confirm, "Alpha"), shadowOf(dialog).getMessage().toString());
        assertTrue(file.exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertFalse(file.exists());
        Ui.find(list, ctx.getString(R.string.maps_empty));
    }

    @Test
    public void importCopiesAValidMapAndRejectsAnInvalidFile() throws Exception {
        MapsActivity list = Ui.open(MapsActivity.class);
        File source = makeMap(new File(ctx.getCacheDir(), "download.mbtiles"), "Alpha", 0);
        importFile(list, new FileInputStream(source), ctx.getString(R.string.maps_added, "Alpha"));
        Ui.find(list, "Alpha\n0 MB");
        importFile(list, new ByteArrayInputStream("not a map".getBytes()), ctx.getString(R.string.maps_invalid));
        // Only the copied valid map ends up among the .mbtiles files; the invalid stream leaves
        // nothing behind.
        assertEquals(1, AppUtils.findMbtilesFiles(ctx).size());
    }

    /**
     * Presses the add tile, checks the document picker request, then answers it with a content Uri
     * whose stream is in, and waits until the status shows outcome.
     */
    private void importFile(MapsActivity list, java.io.InputStream in, String outcome) {
        Ui.click(list, ctx.getString(R.string.maps_add));
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(7, picker.requestCode);
        // Using outcome's hash gives each import in a test its own Uri, so the registered streams
        // do not collide.
        Uri uri = Uri.parse("content://docs/" + outcome.hashCode());
        shadowOf(list.getContentResolver()).registerInputStream(uri, in);
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Right after the result arrives the status reads copying at 0 and the screen is kept on;
        // the flag is cleared once the copy ends.
        assertEquals(ctx.getString(R.string.maps_copying, 0), list.statusView.getText().toString());
        assertTrue((list.getWindow().getAttributes().flags & keepOn) != 0);
        Ui.waitFor(() -> list.statusView.getText().toString().equals(outcome));
        assertEquals(0, list.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void downloadOpensTheDownloadPage() {
        MapsActivity list = Ui.open(MapsActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Ui.click(list, ctx.getString(R.string.maps_download));
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The download page is opened in a browser via ACTION_VIEW on an https address.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://"));
    }
}
