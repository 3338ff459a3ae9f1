/*
 * Robolectric tests of the family-plan screens. They cover creating and editing one's own plan,
 * picking and clearing a meeting point, sharing as text or QR code, adding plans from a camera
 * photo, the clipboard or view intents, removing another person's plan, and printing. The own plan
 * lives as an encoded link in familie-ich.txt, while the plans of others go through
 * AppUtils.saveFamily and loadFamily. Tests drive the UI through the Ui helpers and check the
 * outcome through dialogs, toasts, started intents and stored data. Two shadows make WebView
 * loading finish at once and replace PrintManager.print, and each records what it received in a
 * static field.
 */
package app.valnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import app.core.FamilyLinkCodec;
import app.core.FamilyPlan;
import app.valnolio.support.AppUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FamilyTest.LoadingWebView.class, FamilyTest.Printer.class})
public class FamilyTest {
    // Robolectric gives each test a new application, so files written here do not leak into other
    // tests.
    private final Context app = RuntimeEnvironment.getApplication();

    private static FamilyPlan plan(String id, String name, long updated) {
        // Only the id, the name and the update time vary; every other field is blank, null or an
        // empty map. Later asserts compare whole plans with equals, so a decoded plan must
        // reproduce exactly these values.
        return new FamilyPlan(id, name, updated, "", "", null, null, "", null, null, "", "", "", "", "", Collections.emptyMap());
    }

    private void saveOwn(FamilyPlan p) {
        // Stores the own plan in the same link encoding the app reads, without going through the
        // editor.
        FilesKt.writeText(new File(app.getFilesDir(), "familie-ich.txt"), FamilyLinkCodec.encodeFamilyLink(p), Charsets.UTF_8);
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Consumes the intent the given screen started last and builds that activity; each call
        // takes the next recorded start.
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
    }

    private static void pastResumeGuard() {
        // Moves the main looper clock one second ahead; the tests call it right after a screen is
        // set up and before clicks that start an activity for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String message() {
        // Reads the newest dialog's message; an earlier dialog that was replaced is not seen.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets posted work run, such as the next dialog appearing.
        Ui.idle();
    }

    @Test
    public void ownPlanIsCreatedEditedAndShownOnTheCard() {
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        Ui.click(fam, "Create my plan");
        ActivityController<FamilyEditActivity> edit = next(fam, FamilyEditActivity.class);
        // The test types straight into the editor's views; nothing is stored until pause, as the
        // reopened card then shows.
        edit.get().fieldViews.get("name").setText("Anna");
        edit.get().fieldViews.get("meet1").setText("School");
        Ui.click(edit.get(), "Who has a spare key?");
        edit.get().answerViews.get("2").setText("Neighbour");
        edit.pause();

        fam = Ui.open(FamilyActivity.class);
        String card = Ui.texts(fam);
        assertTrue(card, card.contains("Anna") && card.contains("Meeting point near home: School"));
        // The card counts settled questions out of 15 and lists each answered one as a bullet with
        // its answer.
        assertTrue(card, card.contains("1 of 15 questions settled\n• Who has a spare key? Neighbour"));

        Ui.click(fam, "Edit");
        edit = next(fam, FamilyEditActivity.class);
        assertEquals("Anna", edit.get().fieldViews.get("name").getText().toString());
        edit.get().fieldViews.get("role").setText("Mother");
        edit.pause();
        card = Ui.texts(Ui.open(FamilyActivity.class));
        assertTrue(card, card.contains("Anna") && card.contains("Role: Mother") && card.contains("Who has a spare key? Neighbour"));
    }

    @Test
    public void meetingPointIsPickedShownOnTheMapAndCleared() {
        // A minimal MBTiles file whose bounds cover longitudes 13 to 14 and latitudes 52 to 53,
        // with an empty tiles table; the point 52.52, 13.405 lies inside it, so this file is
        // chosen as the map.
        File map = new File(app.getFilesDir(), "berlin.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(map, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES ('bounds', '13,52,14,53')");
        db.close();
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        Ui.click(fam, "Create my plan");
        ActivityController<FamilyEditActivity> edit = next(fam, FamilyEditActivity.class);
        pastResumeGuard();
        Ui.click(edit.get(), "Pick a point on the map");
        Intent pick = shadowOf(edit.get()).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("berlin.mbtiles", pick.getStringExtra("file"));
        // The picker's result carries lat and lon; the editor shows them with five decimals, as in
        // 52.52000.
        shadowOf(edit.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("lat", 52.52).putExtra("lon", 13.405));
        assertTrue(Ui.texts(edit.get()).contains("52.52000, 13.40500"));

        fam = Ui.open(FamilyActivity.class);
        assertTrue(Ui.texts(fam).contains("Meeting point near home: (52.52000, 13.40500)"));
        Ui.click(fam, "Show on map");
        Intent shown = shadowOf(fam).getNextStartedActivity();
        assertEquals("berlin.mbtiles", shown.getStringExtra("file"));
        // One mark per set point: latitude, longitude and a label, separated by |. The label here
        // holds no name because this plan's name is blank.
        assertEquals(Arrays.asList("52.52|13.405|1 · (no name)"), shown.getStringArrayListExtra("marks"));
        map.delete();
        // After the file is deleted no map's bounds contain the point, so the same button toasts
        // instead of starting the map.
        Ui.click(fam, "Show on map");
        assertEquals("No map covers this point.", ShadowToast.getTextOfLatestToast());

        // The editor is still alive, so clicking its coordinate text asks to clear the point; ok
        // confirms, and pause then stores the cleared point as null.
        Ui.click(edit.get(), "52.52000");
        ok();
        assertTrue(Ui.texts(edit.get()).contains("No point set on the map"));
        edit.pause();
        assertNull(AppUtils.readOwnFamilyPlan(app).meet1Lat);
    }

    @Test
    public void ownPlanIsSharedAsTextWithItsLink() {
        FamilyPlan anna = plan("me", "Anna", 1000L);
        saveOwn(anna);
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        Ui.click(fam, "Share");
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the actual ACTION_SEND.
        Intent send = shadowOf(fam).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Family plan of Anna"));
        // The link is the last line of the text; the substring keeps its leading newline, so
        // decoding has to cope with it.
        assertEquals(anna, FamilyLinkCodec.decodeFamilyLink(text.substring(text.lastIndexOf('\n'))));
    }

    @Test
    public void ownPlanIsShownAsQrCode() {
        FamilyPlan anna = plan("me", "Anna", 1000L);
        saveOwn(anna);
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        Ui.click(fam, "Show QR code");
        // The QR image sits somewhere inside the dialog's view tree, so it is searched for rather
        // than looked up by id.
        ImageView image = findImage(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Round trip: the bitmap must decode back to exactly the share URL built from the same
        // plan.
        assertEquals(FamilyLinkCodec.buildShareUrl(anna), AppUtils.decodeQrCode(qr));
    }

    private static ImageView findImage(View v) {
        // Depth-first search that returns the first ImageView that already has a drawable, or null
        // when none exists.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) return (ImageView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void photoOfAQrCodeIsReadAndOffered() throws Exception {
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        pastResumeGuard();
        Ui.click(fam, "Scan QR code");
        Intent camera = shadowOf(fam).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write into the app's own provider URI; the test then puts a QR
        // image into qr-foto.jpg in the cache dir, where the photo is read from.
        assertEquals(PhotoProvider.CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = new FileOutputStream(new File(app.getCacheDir(), "qr-foto.jpg"))) {
            AppUtils.buildQrCode(FamilyLinkCodec.buildShareUrl(plan("bert", "Bert", 100L)), 600).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No data intent is needed because the photo is in the file; reading it finishes later, so
        // waitFor polls until a dialog appears.
        shadowOf(fam).receiveResult(camera, Activity.RESULT_OK, null);
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first dialog offers to add the plan; confirming it replaces that dialog with the
        // result message.
        ok();
        assertEquals("Bert was added.", message());
    }

    @Test
    public void linksArePastedAndOpened() {
        saveOwn(plan("me", "Anna", 1000L));
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        ClipboardManager clip = (ClipboardManager) fam.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link sits inside other text, so pasting has to find the URL within the clipboard
        // text.
        clip.setPrimaryClip(ClipData.newPlainText("", "see " + FamilyLinkCodec.buildShareUrl(plan("bert", "Bert", 100L))));
        Ui.click(fam, "Paste link");
        ok();
        assertEquals("Bert was added.", message());

        // A view intent for Bert with time 200, newer than the stored 100, replaces the stored
        // plan after confirmation.
        ActivityController<FamilyActivity> c = Robolectric.buildActivity(FamilyActivity.class, view(plan("bert", "Bert", 200L))).setup();
        ok();
        assertEquals("The plan of Bert was updated.", message());
        // Same time gives "up to date" and an older time, 150 against 200, changes nothing. The
        // own id "me" answers at once with no confirmation dialog, which is why ok is skipped for
        // it.
        for (String[] link : new String[][] {
                {"bert", "200", "The plan of Bert is already up to date."},
                {"bert", "150", "The stored plan of Bert is newer; nothing changed."},
                {"me", "1000", "This is your own plan."}}) {
            // newIntent reaches the running screen, so each link is handled without a new
            // activity.
            c.newIntent(view(plan(link[0], "Bert", Long.parseLong(link[1]))));
            if (!link[0].equals("me")) ok();
            assertEquals(link[2], message());
        }
        // A URL in share form whose payload does not decode gives a toast. The stored list still
        // holds only Bert at time 200 from the update above.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plan-share.example/familie#1.AAAA")));
        assertEquals("This is not a valid family plan.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(plan("bert", "Bert", 200L)), AppUtils.loadFamily(app));
        assertTrue(Ui.texts(c.get()).contains("Bert"));
    }

    private Intent view(FamilyPlan p) {
        // The explicit component makes the intent open FamilyActivity both for setup and for
        // newIntent.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(FamilyLinkCodec.buildShareUrl(p)), app, FamilyActivity.class);
    }

    @Test
    public void otherFamilyIsRemoved() {
        AppUtils.saveFamily(app, Arrays.asList(plan("bert", "Bert", 100L)));
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        Ui.click(fam, "Remove");
        // Removal asks for confirmation first; nothing is deleted until ok.
        assertEquals("Remove the plan of Bert?", message());
        ok();
        assertTrue(AppUtils.loadFamily(app).isEmpty());
        assertTrue(Ui.texts(fam).contains("No plans of others yet."));
    }

    @Test
    public void allPlansArePrinted() {
        saveOwn(plan("me", "Anna", 1000L));
        AppUtils.saveFamily(app, Arrays.asList(plan("bert", "Bert", 100L)));
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        Ui.click(fam, "Print");
        // The HTML handed to the WebView is read from the shadow; it holds one heading per plan
        // and the QR images as inline base64 PNG data.
        assertTrue(LoadingWebView.html.contains("<h2>Anna</h2>") && LoadingWebView.html.contains("<h2>Bert</h2>"));
        assertTrue(LoadingWebView.html.contains("<img src='data:image/png;base64,"));
        // The job name is the one passed to PrintManager.print, recorded by the Printer shadow.
        assertEquals("Family plan", Printer.job);
    }

    /** Finishes loading at once, as a page without resources does. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        static String html;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String base, String data, String mime, String encoding, String history) {
            // The success callbacks run before the load itself, so any client waiting for the page
            // to finish is called during the click; the data is recorded last.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(base, data, mime, encoding, history);
            // Static, so it keeps the last document handed to any WebView until the next load
            // overwrites it.
            html = data;
        }
    }

    @Implements(PrintManager.class)
    public static class Printer {
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Only the job name is kept; no print job is created.
            job = name;
            return null;
        }
    }
}
