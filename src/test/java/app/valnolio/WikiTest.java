/*
 * Robolectric tests for the offline encyclopedia screens, run against small .zim books written by
 * ZimWriter with its zstd flag on or off. Book URIs are stored newline-separated under uris in the
 * wiki preferences. wiki() writes that list before opening the list screen, and mainPage() taps a
 * book and follows the started intent into the article screen. The tests cover adding a picked
 * file, cleaning article HTML, link and back navigation, optional pictures, title search across
 * books, removal, the free-space download offer, and search from the main screen.
 */
package app.valnolio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import app.ui.ArticleLinkSpan;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class WikiTest {
    /**
     * Article HTML that mixes parts the reader must drop (head, comment, script, reference marker,
     * edit-section span) with three kinds of link: one to another page with an anchor, one
     * external and one same-page. It also holds an image inside a figure.
     */
    private static final String BERLIN = "<html><head><title>T</title><style>p{color:red}</style></head><body>"
            + "<!-- note --><script>var secret;</script><p>Berlin is a city<sup class=\"reference\">[1]</sup> in "
            + "<a href=\"./Brandenburg#History\">Brandenburg</a>, see <a href=\"https://example.org/\">the web</a>"
            + "<a href=\"#top\">.</a>"
            + "<span class=\"mw-editsection\">edit</span></p><figure><img src=\"img/flag.png\"></figure></body></html>";

    /** A book with a main page (through a redirect), a linked page, an image and its title. */
    private static Uri book(String title, boolean zstd) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x20 PNG serves as the book's only image entry.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), title + ".zim");
        // Two C pages, the image, a redirect from index to Berlin that leads to the main page, and
        // the book title as an M entry.
        new ZimWriter().page("Berlin", BERLIN).page("Brandenburg", "<p>Land around <a href=\"Berlin\">Berlin</a>.</p>")
                .add('C', "img/flag.png", "image/png", png.toByteArray()).redirect("index", "Berlin", true)
                .add('M', "Title", "text/plain", title.getBytes(UTF_8)).write(file, zstd);
        return Uri.fromFile(file);
    }

    private static String storedUris() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wiki", 0).getString("uris", "");
    }

    private static WikiActivity wiki(Uri... books) {
        // An empty argument list gives an empty string, so the screen starts with no books.
        String uris = String.join("\n", Arrays.stream(books).map(Uri::toString).toArray(String[]::new));
        RuntimeEnvironment.getApplication().getSharedPreferences("wiki", 0).edit().putString("uris", uris).commit();
        WikiActivity wiki = Ui.open(WikiActivity.class);
        // Waits for that text before returning, so the book list has been shown.
        Ui.waitFor(() -> Ui.texts(wiki).contains("Get an encyclopedia"));
        return wiki;
    }

    private static WikiArticleActivity mainPage(WikiActivity wiki) {
        // A book is listed under the title stored in its M entry.
        Ui.click(wiki, "Testpedia");
        WikiArticleActivity page = Ui.follow(wiki, WikiArticleActivity.class);
        waitForTitle(page, "Berlin");
        return page;
    }

    private static void waitForTitle(WikiArticleActivity page, String title) {
        Ui.waitFor(() -> page.titleView.getText().toString().equals(title));
    }

    private static <T> T[] spans(WikiArticleActivity page, Class<T> type) {
        // The article body must be a Spanned, or the cast fails.
        return ((Spanned) page.bodyView.getText()).getSpans(0, page.bodyView.length(), type);
    }

    private static void pick(WikiActivity wiki, Uri uri) {
        Ui.click(wiki, "Add file");
        ShadowActivity.IntentForResult picker = shadowOf(wiki).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Delivers the picked URI as an OK result to the request the click started.
        shadowOf(wiki).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void addsPickedZimFileAndListsItWithTitleAndSize() throws Exception {
        WikiActivity wiki = wiki();
        Ui.find(wiki, "No encyclopedia on this device yet.");
        File notes = new File(wiki.getFilesDir(), "notes.txt");
        // Plain text the reader must reject as not a .zim file.
        Files.write(notes.toPath(), "not a book".getBytes(UTF_8));
        pick(wiki, Uri.fromFile(notes));
        Ui.waitFor(() -> Ui.texts(wiki).contains("This file is not a readable .zim file."));
        Uri book = book("Testpedia", false);
        try (RandomAccessFile grow = new RandomAccessFile(new File(book.getPath()), "rw")) {
            // Grows the file to 1,500,000,000 bytes, which is listed as 1.5 GB when divided by
            // 10^9.
            grow.setLength(1_500_000_000L);
        }
        pick(wiki, book);
        Ui.waitFor(() -> Ui.texts(wiki).contains("Testpedia added."));
        Ui.find(wiki, "Testpedia\n1.5 GB");
        // Only the accepted book is stored; the rejected text file is not.
        assertEquals(book.toString(), storedUris());
    }

    @Test
    public void opensMainPageAsCleanedTextAndFollowsLinksBackAndForth() throws Exception {
        WikiArticleActivity page = mainPage(wiki(book("Testpedia", false)));
        String body = page.bodyView.getText().toString();
        assertTrue(body, body.contains("Berlin is a city in Brandenburg, see the web."));
        // U+FFFC is the object replacement character, which must not appear in place of the image
        // while pictures are off.
        for (String removed : new String[] {"note", "secret", "color", "[1]", "edit", "\uFFFC"}) {
            assertFalse(removed, body.contains(removed));
        }
        ArticleLinkSpan[] links = spans(page, ArticleLinkSpan.class);
        // The external and same-page links get no ArticleLinkSpan; ./Brandenburg#History becomes
        // C/Brandenburg without the ./ and the anchor.
        assertEquals("only the link to another page of the book", 1, links.length);
        assertEquals("C/Brandenburg", links[0].path);
        links[0].onClick(page.bodyView);
        waitForTitle(page, "Brandenburg");
        assertTrue(page.bodyView.getText().toString().contains("Land around Berlin."));
        // The left-arrow control goes back one page; pressed again with no history left, it
        // finishes the screen.
        Ui.click(page, "\u2190");
        waitForTitle(page, "Berlin");
        Ui.click(page, "\u2190");
        assertTrue(page.isFinishing());
    }

    @Test
    public void showsPicturesOnlyWhenTurnedOn() throws Exception {
        WikiActivity wiki = wiki(book("Testpedia", true));
        // Pictures are off by default, so the page has no ImageSpan.
        assertEquals(0, spans(mainPage(wiki), ImageSpan.class).length);
        Ui.click(wiki, "Pictures: off");
        Ui.waitFor(() -> Ui.texts(wiki).contains("Pictures: on"));
        // The page is opened again after the switch, and the image is now decoded into a bitmap.
        ImageSpan[] images = spans(mainPage(wiki), ImageSpan.class);
        assertEquals(1, images.length);
        assertTrue(images[0].getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void searchesTitlesInAllBooksAndOpensAHit() throws Exception {
        Uri alpha = book("Alpha", false);
        WikiActivity wiki = wiki(alpha, book("Beta", true));
        // bra must match Brandenburg, so matching ignores case; the 300 ms step lets a delayed
        // search start, and each hit is listed under its book title in book order.
        wiki.searchField.setText("bra");
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        Ui.waitFor(() -> Ui.texts(wiki).contains("Brandenburg\nAlpha\nBrandenburg\nBeta\n"));
        Ui.click(wiki, "Brandenburg");
        Intent hit = shadowOf(wiki).getNextStartedActivity();
        // The first hit belongs to Alpha and carries its URI and page path as extras.
        assertEquals(alpha.toString(), hit.getStringExtra("book"));
        assertEquals("C/Brandenburg", hit.getStringExtra("path"));
    }

    @Test
    public void removesBookAfterConfirming() throws Exception {
        WikiActivity wiki = wiki(book("Testpedia", false));
        Ui.click(wiki, "Remove");
        // The removal goes through only after the positive button of the confirm dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> Ui.texts(wiki).contains("No encyclopedia on this device yet."));
        assertEquals("", storedUris());
    }

    @Test
    public void offersDownloadForTheFreeSpaceInTheBrowser() {
        // With Robolectric's default 4096-byte blocks, 7,324,219 available blocks give
        // 30,000,001,024 bytes, shown as 30.0 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8_000_000, 7_324_219, 7_324_219);
        WikiActivity wiki = wiki();
        // The recommended 17.0 GB file fits within the 30.0 GB free.
        Ui.find(wiki, "Free space: 30.0 GB. Recommended: Wikipedia (German), complete without pictures, 17.0 GB.");
        ShadowLooper.idleMainLooper(1, SECONDS);
        Ui.click(wiki, "Download");
        Intent browser = shadowOf(wiki).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The free space is passed to the page as whole gigabytes in speicher=30, with the
        // suggested file name.
        assertTrue(browser.getDataString(), browser.getDataString().contains("speicher=30&datei=wikipedia_de_all_nopic_2026-10.zim"));
    }

    @Test
    public void mainScreenSearchListsEncyclopediaTitles() throws Exception {
        // Opening the wiki screen stores the book URI; the screen is finished before the main
        // screen opens.
        wiki(book("Testpedia", true)).finish();
        MainActivity main = Ui.open(MainActivity.class);
        main.searchField.setText("bra");
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        // Main-screen hits show the page title followed by a Wikipedia line naming the book.
        Ui.waitFor(() -> Ui.texts(main).contains("Brandenburg\nWikipedia · Testpedia"));
    }
}
