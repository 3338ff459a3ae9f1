/*
 * One-argument callback in which action picks the behaviour and $this is the owner it acts on.
 * Action 0 opens FamilyEditActivity, action 1 starts a camera app from the magnifier, and action 2
 * starts or stops SOS blinking. The default renders a collection element as text. For SOS it
 * encodes the input as a list of timed light-on and light-off Steps and stores it on the
 * SosActivity. It then sets running, resets the step index, switches the button label, raises
 * brightness and posts blinkTask, which works from that state.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.core.MorseCodeKt;
import app.core.Step;
import app.valnolio.FamilyActivity;
import app.valnolio.FamilyEditActivity;
import app.valnolio.MagnifierActivity;
import app.valnolio.R;
import app.valnolio.SosActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class ViewActionHandler implements Function1 {
    public final Object $this;
    public final int action;

    public ViewActionHandler(int n, Object object) {
        this.action = n;
        this.$this = object;
    }

    @Override
    public final Object invoke(Object object) {
        Object object2 = this.$this;
        switch (this.action) {
            case 0: {
                View view = (View) object;
                Intrinsics.checkNotNullParameter(view, "it");
                // The owner must be a FamilyActivity for this action.
                BaseActivity familyActivity = (FamilyActivity) object2;
                Intrinsics.checkNotNullParameter(familyActivity, "ctx");
                familyActivity.startActivity(new Intent(familyActivity, FamilyEditActivity.class));
                return Unit.INSTANCE;
            }
            case 1: {
                View view = (View) object;
                Intrinsics.checkNotNullParameter(view, "it");
                BaseActivity magnifierActivity = (MagnifierActivity) object2;
                // When wasRecentlyResumed() returns true, the tap does nothing more.
                if (!magnifierActivity.wasRecentlyResumed()) {
                    // open the first camera app that is available
                    Iterator iterator = CollectionsKt.listOf(new Intent[]{new Intent("android.media.action.STILL_IMAGE_CAMERA"),
                            new Intent("android.media.action.IMAGE_CAPTURE")}).iterator();
                    // The still-image camera intent is tried before IMAGE_CAPTURE; the first that
                    // starts without an exception ends the loop, and if both throw, a toast
                    // reports that no camera is available.
                    while (true) {
                        if (!iterator.hasNext()) {
                            Toast.makeText(magnifierActivity, R.string.magnifier_no_camera, 1).show();
                            break;
                        }
                        Intent intent = (Intent) iterator.next();
                        try {
                            magnifierActivity.startActivity(intent);
                            break;
                        } catch (Exception exception) {
                            // try the next intent
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                View view = (View) object;
                Intrinsics.checkNotNullParameter(view, "it");
                SosActivity activity = (SosActivity) object2;
                // A tap while running only stops the sequence; a new one starts only when the
                // activity was not recently resumed.
                if (activity.running) {
                    activity.stopSos();
                } else if (!activity.wasRecentlyResumed()) {
                    EditText input = activity.input;
                    if (input == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("input");
                        throw null;
                    }
                    String text = input.getText().toString();
                    Intrinsics.checkNotNullParameter(text, "text");
                    // If sanitize leaves nothing, the step list is empty and blinking does not
                    // start.
                    String normalized = MorseCodeKt.sanitize(text);
                    List steps;
                    if (normalized.length() == 0) {
                        steps = EmptyList.INSTANCE;
                    } else {
                        // build on/off steps in Morse units: 1 inside a letter, 3 between letters, 7 between words
                        ArrayList list = new ArrayList<>();
                        Iterable words;
                        // Exact "SOS" is encoded as one letter-code, so its nine symbols are
                        // separated only by 1-unit gaps, with no 3-unit letter gaps.
                        if (normalized.equals("SOS")) {
                            words = CollectionsKt.listOf(CollectionsKt.listOf("...---..."));
                        } else {
                            // Splitting on single spaces means two spaces in a row yield an empty
                            // word, which adds a 7-unit gap and no letters.
                            Iterable parts = StringsKt.split(normalized, new char[]{' '}, false, 0);
                            ArrayList encodedWords = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                            for (String word : (Iterable<String>) parts) {
                                ArrayList codes = new ArrayList<>(word.length());
                                for (int i = 0; i < word.length(); i++) {
                                    char letter = word.charAt(i);
                                    // getValue throws for any character missing from morseTable,
                                    // so every character sanitize keeps must have an entry.
                                    codes.add((String) MapsKt.getValue(MorseCodeKt.morseTable, Character.valueOf(letter)));
                                }
                                encodedWords.add(codes);
                            }
                            words = encodedWords;
                        }
                        Iterator wordIterator = words.iterator();
                        int wordIndex = 0;
                        while (wordIterator.hasNext()) {
                            int nextWordIndex = wordIndex + 1;
                            Iterable letters = (List) wordIterator.next();
                            // A 7-unit off step goes before every word except the first.
                            if (wordIndex > 0) {
                                list.add(new Step(7, false));
                            }
                            Iterator letterIterator = letters.iterator();
                            int letterIndex = 0;
                            while (letterIterator.hasNext()) {
                                int nextLetterIndex = letterIndex + 1;
                                String code = (String) letterIterator.next();
                                // A 3-unit off step goes before every letter except the first in
                                // its word.
                                if (letterIndex > 0) {
                                    list.add(new Step(3, false));
                                }
                                int length = code.length();
                                for (int i = 0; i < length; i++) {
                                    char symbol = code.charAt(i);
                                    if (i > 0) {
                                        list.add(new Step(1, false));
                                    }
                                    // A dash is lit for 3 units and a dot for 1. For "E T", the
                                    // steps are on 1, off 7, on 3, then the closing off 7.
                                    list.add(new Step(symbol == '-' ? 3 : 1, true));
                                }
                                letterIndex = nextLetterIndex;
                            }
                            wordIndex = nextWordIndex;
                        }
                        // Every non-empty sequence ends with a 7-unit off step.
                        list.add(new Step(7, false));
                        steps = list;
                    }
                    // Stored even when empty, replacing any earlier sequence.
                    activity.lightPhases = steps;
                    if (!steps.isEmpty()) {
                        activity.running = true;
                        // Restarts from the first step whenever blinking begins.
                        activity.sosStep = 0;
                        TextView startButton = activity.startButton;
                        if (startButton == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("startButton");
                            throw null;
                        }
                        startButton.setText(activity.getString(R.string.sos_stop));
                        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                        // Sets the window to full brightness while blinking.
                        attributes.screenBrightness = 1.0F;
                        activity.getWindow().setAttributes(attributes);
                        // 128: keep screen on
                        activity.getWindow().addFlags(128);
                        // Posting blinkTask starts the sequence on the activity's handler.
                        activity.handler.post(activity.blinkTask);
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                // The owner is an AbstractCollection; an element that is the collection itself
                // renders as "(this Collection)" instead of recursing, and any other element goes
                // through String.valueOf.
                return object == (AbstractCollection) object2 ? "(this Collection)" : String.valueOf(object);
        }
    }
}
