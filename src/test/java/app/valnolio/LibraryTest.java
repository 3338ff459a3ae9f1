/*
 * Robolectric tests for the bundled library reached from the home tiles. They cover topic lists,
 * article rendering, one Markdown case, the text-size setting, checklist ticks kept in the
 * "checklists" preferences, and notes and contacts saved to files. Before each test the static
 * database helper is cleared. The helpers open a tile's screen and keep its controller, find the
 * first ListView, and open an article by row. They wait until the list adapter and the article
 * body are filled, because both are filled some time after setup.
 */
package app.valnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import app.core.Block;
import app.core.Checklist;
import app.core.MarkdownParser;
import app.ui.LibraryDatabase;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The bundled library: topics, articles, checklists, notes and contacts, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshLibrary() {
        // The database helper is kept in a static; each test has a new application and files dir.
        LibraryDatabase.instance = null;
        LibraryDatabase.initialized = false;
    }

    /** The screen the home tile starts, held by its controller so it can be left and resumed. */
    private static <T extends Activity> ActivityController<T> tile(String tile, Class<T> cls) {
        // Each call opens a new home screen, so the same tile can be reopened after its earlier
        // screen was left.
        MainActivity main = Ui.open(MainActivity.class);
        Ui.click(main, tile);
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     */
    private static ListView find(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = find(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private ArticleActivity article(String topicTile, int row) {
        TopicActivity topic = tile(topicTile, TopicActivity.class).get();
        ListView list = find(topic.getWindow().getDecorView());
        Ui.waitFor(() -> list.getAdapter() != null);
        // Clicks the row by its position, then builds whatever activity the topic started.
        shadowOf(list).performItemClick(row);
        ArticleActivity a = Ui.follow(topic, ArticleActivity.class);
        Ui.waitFor(() -> a.body.getText().length() > 0);
        return a;
    }

    @Test
    public void topicListsItsArticlesInOrderOrSaysItIsEmpty() {
        TopicActivity water = tile("Water", TopicActivity.class).get();
        ListView list = find(water.getWindow().getDecorView());
        Ui.waitFor(() -> list.getAdapter() != null);
        // Water has exactly two articles; the (?s) flag lets .* cross line breaks, so the regex
        // checks their order across the whole screen text.
        assertEquals(2, list.getAdapter().getCount());
        Ui.idle();
        String shown = Ui.texts(water);
        assertTrue(shown, shown.matches("(?s).*Storing drinking water.*Making water safe to drink.*"));
        assertFalse(shown.contains(ctx.getString(R.string.topic_empty)));

        TopicActivity food = tile("Food", TopicActivity.class).get();
        Ui.waitFor(() -> find(food.getWindow().getDecorView()).getAdapter() != null);
        // Food has no articles, so its screen has to show the empty-topic text.
        Ui.find(food, ctx.getString(R.string.topic_empty));
    }

    @Test
    public void articleShowsItsBlocksImageAndSources() {
        ArticleActivity a = article("First steps", 0);
        String text = a.body.getText().toString();
        for (String part : new String[] {"The first hours of an emergency", "Stay calm", "everyone is safe",
                "•  Turn on a battery", "1.  Turn off the stove", "Note: Write down", "Warning: Never use", "A full emergency kit",
                "Sources", "German Federal Office of Civil Protection", ctx.getString(R.string.sources_note)}) {
            assertTrue(part + " in:\n" + text, text.contains(part));
        }
        // Exactly one image span: the article's image is rendered inside the body text.
        assertEquals(1, ((Spanned) a.body.getText()).getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void taskLineAfterAParagraphStartsAChecklist() {
        // A paragraph followed by two task lines gives two blocks, the paragraph and a checklist
        // that holds both items, the ticked one included.
        List<Block> blocks = MarkdownParser.INSTANCE.parseMarkdown("Pack:\n- [ ] Water\n- [x] Food");
        assertEquals(2, blocks.size());
        assertEquals(2, ((Checklist) blocks.get(1)).items.size());
    }

    @Test
    public void textSizeStepsAreClampedAndKept() {
        ArticleActivity a = article("Water", 0);
        SharedPreferences settings = ctx.getSharedPreferences("settings", 0);
        Ui.click(a, "A+");
        // Each press is saved to the preferences at once; a single step up from the default stores
        // 22.
        assertEquals(22, settings.getInt("text_sp", 0));
        for (int i = 0; i < 8; i++) Ui.click(a, "A+");
        // Eight more presses end at 34, so the size stops there however often A+ is pressed.
        assertEquals(34, settings.getInt("text_sp", 0));
        // Dividing the pixel size by scaledDensity gives sp, showing that the stored value is
        // applied to the body.
        assertEquals(34f, a.body.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        for (int i = 0; i < 10; i++) Ui.click(a, "A−");
        // Ten presses down end at 16, the lower limit.
        assertEquals(16, settings.getInt("text_sp", 0));
        ArticleActivity again = article("Water", 1);
        // An article opened later starts at the stored 16 sp.
        assertEquals(16f, again.body.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    private static void tick(Activity a, String item) {
        Ui.find(a, item).performClick();
        Ui.idle();
    }

    @Test
    public void checklistTicksAreKeptAndCounted() {
        ActivityController<ChecklistsActivity> lists = tile("Checklists", ChecklistsActivity.class);
        // Each row reads ticked of total, then the list's description; Ui.find matches part of a
        // text, as the shorter checks below rely on.
        Ui.find(lists.get(), "0 of 7 done · Things to keep ready at home.");
        Ui.find(lists.get(), "0 of 3 done · What to do first");
        Ui.click(lists.get(), "Emergency kit");
        ChecklistActivity kit = Ui.follow(lists.get(), ChecklistActivity.class);
        Ui.find(kit, "Tick what you already have.");
        tick(kit, "Torch and spare batteries");
        tick(kit, "Some cash");
        // Leaving and resuming the list screen makes it show the counts from the ticks just
        // stored.
        lists.pause().resume();
        Ui.find(lists.get(), "2 of 7 done");
        Ui.find(lists.get(), "0 of 3 done");
        Ui.click(lists.get(), "Emergency kit");
        ChecklistActivity again = Ui.follow(lists.get(), ChecklistActivity.class);
        assertTrue(((CheckBox) Ui.find(again, "Some cash")).isChecked());
        assertTrue(((CheckBox) Ui.find(again, "Torch")).isChecked());
        assertFalse(((CheckBox) Ui.find(again, "Battery or crank radio")).isChecked());
    }

    @Test
    public void resetUnticksOnlyThisChecklist() {
        SharedPreferences ticks = ctx.getSharedPreferences("checklists", 0);
        // Ticks are stored as booleans keyed by checklist id and item index.
        ticks.edit().putBoolean("emergency-kit:1", true).putBoolean("emergency-kit:6", true)
                .putBoolean("first-hours:0", true).commit();
        ChecklistActivity kit = Ui.open(ChecklistActivity.class,
                new Intent(ctx, ChecklistActivity.class).putExtra("id", "emergency-kit"));
        assertTrue(((CheckBox) Ui.find(kit, "Food that keeps")).isChecked());
        Ui.click(kit, ctx.getString(R.string.checklist_reset));
        // Reset removes this list's keys entirely instead of storing false; the other checklist's
        // key stays.
        assertEquals(java.util.Collections.singleton("first-hours:0"), ticks.getAll().keySet());
    }

    @Test
    public void notesAndContactsAreSavedOnLeavingAndDeletedWhenEmptied() {
        File notes = new File(ctx.getFilesDir(), "notes.txt");
        ActivityController<NotesActivity> c = tile("Notes", NotesActivity.class);
        c.get().editor.setText("Water at the well");
        // Notes are written when the screen is left, not while typing.
        c.pause().stop().destroy();
        assertTrue(notes.exists());
        c = tile("Notes", NotesActivity.class);
        assertEquals("Water at the well", c.get().editor.getText().toString());
        c.get().editor.setText("");
        c.pause();
        // Emptying the text and leaving deletes the file.
        assertFalse(notes.exists());

        ActivityController<NotesActivity> contacts = tile("Contacts", NotesActivity.class);
        // The Contacts tile reuses NotesActivity with its own starting text and storage; saving
        // contacts leaves notes.txt absent.
        Ui.find(contacts.get(), "Emergency 112");
        contacts.get().editor.setText("Anna 0170 1234");
        contacts.pause().stop().destroy();
        assertFalse(notes.exists());
        assertEquals("Anna 0170 1234", tile("Contacts", NotesActivity.class).get().editor.getText().toString());
    }
}
