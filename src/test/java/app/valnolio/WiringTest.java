/*
 * Robolectric test that starts a plan on the family screen and builds the edit screen from the
 * intent the family screen started. It types a name and an answer that contains the control
 * characters U+001E and U+001F, then pauses the edit screen. Finally it opens a new family screen
 * and checks the card text, so the test expects pause to have stored the input.
 */
package app.valnolio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WiringTest {
    /** An answer holding the link's own separators stays one answer and keeps the fields after it. */
    @Test
    public void answerWithSeparatorsKeepsThePlanWhole() {
        FamilyActivity fam = Ui.open(FamilyActivity.class);
        Ui.click(fam, "Create my plan");
        ActivityController<FamilyEditActivity> edit =
                Robolectric.buildActivity(FamilyEditActivity.class, shadowOf(fam).getNextStartedActivity()).setup();
        edit.get().fieldViews.get("name").setText("Anna");
        Ui.click(edit.get(), "Who has a spare key?");
        // The card should show this answer as "Neighbour flat 3", with each control character
        // shown as a single space.
        edit.get().answerViews.get("2").setText("Neighbour\u001Eflat\u001F3");
        edit.pause();

        String card = Ui.texts(Ui.open(FamilyActivity.class));
        assertTrue(card, card.contains("Who has a spare key? Neighbour flat 3"));
    }
}
