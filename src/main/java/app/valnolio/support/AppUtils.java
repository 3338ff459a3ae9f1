package app.valnolio.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Base64;

import app.core.Article;
import app.core.Checklist;
import app.core.DeviceCodeVerifier;
import app.core.FamilyLinkCodec;
import app.core.FamilyPlan;
import app.core.MarkdownParser;
import app.ui.LibraryDatabase;
import app.ui.MapRegion;
import app.ui.SortComparator;
import app.valnolio.KioskAdmin;
import app.valnolio.MapActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

/** The app's shared logic: licence check, family store, QR codes, map files, checklists, kiosk. */
public final class AppUtils {
    /** Result of a verified unlock code in this process; null until checked. */
    public static volatile Boolean cachedUnlocked = null;

    /** Same key as in UnlockActivity, so a code accepted there verifies here after a restart. */
    private static final String UNLOCK_PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEB8cm1rgw7Bs/wb/gcMZHyEa7DgzWUIYppF3dphN51k+nnsPXlCI+xYT6OhZ8X1NDWVB46FzPez4AgZUVyl16kQ==";

    private static final String OWN_PLAN_FILE = "familie-ich.txt";
    private static final String OTHER_PLANS_FILE = "familie-andere.txt";

    private AppUtils() {
    }

    // ------ Licence ------

    /** Only a stored code whose signature verifies for this device counts. */
    public static boolean isUnlockCodeValid(Context ctx) {
        Boolean cached = cachedUnlocked;
        if (cached != null) return cached;
        boolean valid = false;
        try {
            String code = ctx.getSharedPreferences("unlock", Context.MODE_PRIVATE).getString("code", null);
            valid = code != null && code.length() != 0
                    && DeviceCodeVerifier.verifySignature(Base64.decode(UNLOCK_PUBLIC_KEY, Base64.DEFAULT), deviceShortId(ctx), code);
        } catch (Exception e) {
        }
        if (valid) cachedUnlocked = Boolean.TRUE;
        return valid;
    }

    /** 10 Crockford base32 characters from the SHA-256 of ANDROID_ID, so normalizeCode keeps them all. */
    public static String deviceShortId(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        long bits = 0;
        for (int i = 0; i < 8; i++) bits = bits << 8 | (hash[i] & 0xff);
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) id.append("0123456789ABCDEFGHJKMNPQRSTVWXYZ".charAt((int) (bits >>> (59 - 5 * i)) & 31));
        return id.toString();
    }

    // ------ Family plans ------

    /** The own plan from familie-ich.txt, or a blank plan with a fresh id when there is none. */
    public static FamilyPlan readOwnFamilyPlan(Context ctx) {
        File file = new File(ctx.getFilesDir(), OWN_PLAN_FILE);
        FamilyPlan plan = file.isFile() ? FamilyLinkCodec.decodeFamilyLink(FilesKt.readText(file, Charsets.UTF_8)) : null;
        return plan != null ? plan : new FamilyPlan(UUID.randomUUID().toString().replace("-", ""));
    }

    /** The other families' plans as stored, one link per line; lines that do not decode are dropped. */
    public static ArrayList<FamilyPlan> loadFamily(Context ctx) {
        File file = new File(ctx.getFilesDir(), OTHER_PLANS_FILE);
        ArrayList<FamilyPlan> plans = new ArrayList<>();
        if (!file.isFile()) return plans;
        for (String line : FilesKt.readText(file, Charsets.UTF_8).split("\n")) {
            FamilyPlan plan = FamilyLinkCodec.decodeFamilyLink(line);
            if (plan != null) plans.add(plan);
        }
        return plans;
    }

    /** Replaces the stored other plans. */
    public static void saveFamily(Context ctx, List<FamilyPlan> plans) {
        StringBuilder text = new StringBuilder();
        for (FamilyPlan plan : plans) {
            if (text.length() != 0) text.append('\n');
            text.append(FamilyLinkCodec.encodeFamilyLink(plan));
        }
        FilesKt.writeText(new File(ctx.getFilesDir(), OTHER_PLANS_FILE), text.toString(), Charsets.UTF_8);
    }

    /** The other plans sorted by name for display. */
    public static ArrayList<FamilyPlan> readOtherFamilyPlans(Context ctx) {
        ArrayList<FamilyPlan> plans = loadFamily(ctx);
        Collections.sort(plans, new SortComparator(2));
        return plans;
    }

    /** True when the own plan is old enough to be checked and shared again. */
    public static boolean isOwnPlanExpired(Context ctx, long now) {
        return FamilyLinkCodec.isExpired(readOwnFamilyPlan(ctx), now);
    }

    // ------ QR codes ------

    /** Black on white; throws WriterException when the text does not fit a QR code. */
    public static Bitmap buildQrCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The text of the QR code in the bitmap, or null when none is found. The bitmap is left as is. */
    public static String decodeQrCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        BinaryBitmap[] attempts = {
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source)),
                new BinaryBitmap(new HybridBinarizer(source.invert()))
        };
        for (BinaryBitmap attempt : attempts) {
            try {
                return new QRCodeReader().decode(attempt, hints).getText();
            } catch (Exception e) {
                // try the next binarizer
            }
        }
        return null;
    }

    // ------ Map files ------

    /** The app's own storage dirs, external ones first; no storage permission is needed. */
    public static List<File> getStorageDirs(Context ctx) {
        ArrayList<File> dirs = new ArrayList<>();
        File[] external = ctx.getExternalFilesDirs(null);
        if (external != null) {
            for (File dir : external) {
                if (dir != null) dirs.add(dir);
            }
        }
        dirs.add(ctx.getFilesDir());
        return dirs;
    }

    /** The storage dir with the most free space; an unreadable one counts as 0. */
    public static File pickLargestStorageDir(Context ctx) {
        File best = null;
        long bestBytes = -1L;
        for (File dir : getStorageDirs(ctx)) {
            long available = 0L;
            try {
                available = new StatFs(dir.getPath()).getAvailableBytes();
            } catch (Exception e) {
            }
            if (available > bestBytes) {
                best = dir;
                bestBytes = available;
            }
        }
        return best;
    }

    /** All readable .mbtiles files in the storage dirs, by file name. */
    public static ArrayList<MapRegion> findMbtilesFiles(Context ctx) {
        ArrayList<File> files = new ArrayList<>();
        for (File dir : getStorageDirs(ctx)) {
            File[] listed = dir.listFiles();
            if (listed == null) continue;
            for (File file : listed) {
                if (file.isFile() && file.getName().endsWith(".mbtiles")) files.add(file);
            }
        }
        Collections.sort(files, new SortComparator(5));
        ArrayList<MapRegion> regions = new ArrayList<>();
        for (File file : files) {
            MapRegion region = readMbtilesMetadata(file);
            if (region != null) regions.add(region);
        }
        return regions;
    }

    /**
     * Title, bounds and zoom range from the metadata table, with fallbacks. Null for anything that
     * is not an MBTiles file with a tiles table; never throws.
     */
    public static MapRegion readMbtilesMetadata(File file) {
        if (!file.isFile()) return null;
        SQLiteDatabase db = null;
        try {
            // The no-op error handler keeps SQLite from deleting a file it finds corrupt.
            db = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS, corrupt -> { });
            MapRegion region = new MapRegion();
            region.file = file;
            String fileName = file.getName();
            region.title = fileName.endsWith(".mbtiles") ? fileName.substring(0, fileName.length() - 8) : fileName;
            region.minLon = -180.0;
            region.minLat = -85.0511;
            region.maxLon = 180.0;
            region.maxLat = 85.0511;
            Cursor zooms = db.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles", null);
            try {
                zooms.moveToFirst();
                region.minZoom = zooms.getInt(0);
                region.maxZoom = zooms.getInt(1);
            } finally {
                zooms.close();
            }
            Cursor metadata = db.rawQuery("SELECT name, value FROM metadata", null);
            try {
                while (metadata.moveToNext()) {
                    String name = metadata.getString(0);
                    String value = metadata.getString(1);
                    if (value == null || value.trim().length() == 0) continue;
                    try {
                        if ("name".equals(name)) {
                            region.title = value.trim();
                        } else if ("minzoom".equals(name)) {
                            region.minZoom = Integer.parseInt(value.trim());
                        } else if ("maxzoom".equals(name)) {
                            region.maxZoom = Integer.parseInt(value.trim());
                        } else if ("bounds".equals(name)) {
                            String[] b = value.split(",");
                            double left = Double.parseDouble(b[0].trim());
                            double bottom = Double.parseDouble(b[1].trim());
                            double right = Double.parseDouble(b[2].trim());
                            double top = Double.parseDouble(b[3].trim());
                            region.minLon = Math.min(left, right);
                            region.maxLon = Math.max(left, right);
                            region.minLat = Math.min(bottom, top);
                            region.maxLat = Math.max(bottom, top);
                        }
                    } catch (Exception e) {
                        // a malformed value keeps its fallback
                    }
                }
            } finally {
                metadata.close();
            }
            int minZoom = Math.min(region.minZoom, region.maxZoom);
            region.maxZoom = Math.max(region.minZoom, region.maxZoom);
            region.minZoom = minZoom;
            return region;
        } catch (Exception e) {
            return null;
        } finally {
            if (db != null) db.close();
        }
    }

    /** The map covering the point with the most detail, or null when none covers it. */
    public static MapRegion findTileSourceAt(Context ctx, double lat, double lon) {
        MapRegion best = null;
        for (MapRegion region : findMbtilesFiles(ctx)) {
            if (lat >= region.minLat && lat <= region.maxLat && lon >= region.minLon && lon <= region.maxLon
                    && (best == null || region.maxZoom > best.maxZoom)) {
                best = region;
            }
        }
        return best;
    }

    /**
     * Copies the document into the storage dir with the most free space, reporting the bytes
     * copied so far. A file that is not a valid map is deleted again and null returned.
     */
    public static MapRegion importMap(Context ctx, Uri uri, Function1<? super Long, Unit> onProgress) throws Exception {
        String name = null;
        Cursor cursor = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) name = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        if (name == null || name.trim().length() == 0) name = "karte";
        name = name.trim().replace('/', '_');
        if (!name.endsWith(".mbtiles")) name += ".mbtiles";
        File dir = pickLargestStorageDir(ctx);
        File part = new File(dir, name + ".part");
        File target = new File(dir, name);
        long total = 0L;
        try (InputStream in = ctx.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                onProgress.invoke(total);
            }
        } catch (Exception e) {
            part.delete();
            throw e;
        }
        if (readMbtilesMetadata(part) == null || !part.renameTo(target)) {
            part.delete();
            return null;
        }
        return readMbtilesMetadata(target);
    }

    /** Opens MapActivity in pick mode on the named file, centred on lat/lon when both are given. */
    public static Intent buildMapPickIntent(Context ctx, String fileName, Double lat, Double lon) {
        Intent intent = new Intent(ctx, MapActivity.class).putExtra("file", fileName).putExtra("pick", true);
        if (lat != null && lon != null) {
            intent.putExtra("lat", lat.doubleValue()).putExtra("lon", lon.doubleValue());
        }
        return intent;
    }

    // ------ Checklists ------

    /** The articles of this language that hold a checklist, in article order. */
    public static List<Article> loadChecklists(Context ctx, String lang) {
        ArrayList<Article> articles = new ArrayList<>();
        Cursor cursor = LibraryDatabase.databaseProvider.getInstance(ctx).getReadableDatabase().rawQuery(
                "SELECT aid, topic, ord, title, summary, body, sources FROM article WHERE lang = ? ORDER BY title",
                new String[]{lang});
        try {
            while (cursor.moveToNext()) {
                String body = cursor.getString(5);
                for (Object block : MarkdownParser.INSTANCE.parseMarkdown(body)) {
                    if (block instanceof Checklist) {
                        ArrayList<String> sources = new ArrayList<>();
                        for (String source : cursor.getString(6).split("\n")) {
                            if (source.length() != 0) sources.add(source);
                        }
                        articles.add(new Article(cursor.getString(0), lang, cursor.getString(1), cursor.getInt(2),
                                cursor.getString(3), cursor.getString(4), "", sources, body));
                        break;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        // Stable sort: equal order keeps the title order from the query.
        Collections.sort(articles, new SortComparator(1));
        return articles;
    }

    // ------ Kiosk / lock task ------

    public static DevicePolicyManager devicePolicyManager(Context ctx) {
        return (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static boolean isDeviceOwner(Context ctx) {
        return devicePolicyManager(ctx).isDeviceOwnerApp(ctx.getPackageName());
    }

    public static boolean isLockTaskActive(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /** A kiosk set up by the device owner must stay; plain screen pinning need not. */
    public static boolean isLockTaskRequired(Context ctx) {
        return isDeviceOwner(ctx) && devicePolicyManager(ctx).isLockTaskPermitted(ctx.getPackageName());
    }

    /** As device owner locks the app without a prompt; otherwise asks for screen pinning. */
    public static void enableKioskLock(Activity activity) {
        try {
            if (isDeviceOwner(activity)) {
                devicePolicyManager(activity).setLockTaskPackages(new ComponentName(activity, KioskAdmin.class), new String[]{activity.getPackageName()});
            }
            activity.startLockTask();
        } catch (Exception e) {
        }
    }
}
