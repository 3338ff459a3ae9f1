/*
 * Edits the user's own family plan as a scrolling form. onCreate loads the stored plan, splits its
 * two meeting points into Pair fields, and builds labelled text fields, two map-picker rows, and a
 * checkbox with an answer field for each question key. Each input is registered in a map under a
 * string key, and saveFamily reads those same keys back to build an updated FamilyPlan. Saving
 * runs on every onPause and after a map pick returns through onActivityResult. The file in the
 * app's files directory is rewritten only when the plan's content differs from the last one saved.
 */
package app.valnolio;

import app.valnolio.support.AppUtils;

import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.MapPickListener;
import app.ui.PointClearClickListener;
import app.ui.UiHelper;
import app.ui.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.FamilyLinkCodec;
import app.core.FamilyPlan;

import kotlin.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import kotlin.text.StringsKt;

public final class FamilyEditActivity extends BaseActivity {
    /**
     * Baseline plan that saveFamily compares the form against; onCreate replaces this empty
     * placeholder with the stored plan, and saveFamily replaces it after each write.
     */
    public FamilyPlan profile = new FamilyPlan("");
    /**
     * Text inputs keyed by "name", "role", "meet1" and so on, filled by addField; the
     * insertion-ordered map keeps the order in which fields were added.
     */
    public final LinkedHashMap<String, EditText> fieldViews = new LinkedHashMap<>();
    /**
     * Checkbox for each question key; a key whose question text is missing from the string array
     * gets no box and is treated as unchecked when saving.
     */
    public final java.util.HashMap<String, CheckBox> checkBoxes = new java.util.HashMap<>();
    /**
     * Answer field for each question key, registered under the same key as its checkbox.
     */
    public final java.util.HashMap<String, EditText> answerViews = new java.util.HashMap<>();

    /**
     * Chosen meeting point as (latitude, longitude), or null when none is set; onCreate takes it
     * from the plan only when both coordinates are present.
     */
    public Pair meetPoint1;
    public Pair meetPoint2;
    /**
     * Labels returned by addMapPicker and assigned in onCreate; updateLabels throws if they are
     * still unset.
     */
    public TextView meet1Label;
    public TextView meet2Label;

    /**
     * Returns the trimmed text of the field registered under key, or "" when no field has that
     * key, so an unknown key saves an empty value instead of failing.
     */
    public static final String getFieldText(FamilyEditActivity activity, String key) {
        EditText editText = activity.fieldViews.get(key);
        Editable text;
        String value;
        if (editText == null || (text = editText.getText()) == null || (value = text.toString()) == null) {
            return "";
        }
        String trimmed = StringsKt.trim(value).toString();
        return trimmed == null ? "" : trimmed;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator in every device language; for example
     * (52.520008, 13.404954) becomes "52.52001, 13.40495", followed on a new line by the clear
     * hint. A null point shows the no-point text instead.
     */
    public static final String formatPoint(FamilyEditActivity activity, Pair point) {
        String result = point == null ? activity.getString(R.string.family_no_point) : (String.format(Locale.ROOT, "%.5f, %.5f", Arrays.copyOf(new Object[]{point.getFirst(), point.getSecond()}, 2)) + "\n" + activity.getString(R.string.family_point_clear_hint));
        Intrinsics.checkNotNull(result);
        return result;
    }

    /**
     * Builds a styled text input pre-filled with value; a length filter caps input at maxLength
     * characters, and the 10 dp padding is converted to pixels with the display density.
     */
    public final EditText createField(String value, String hint, int maxLength, boolean singleLine) {
        EditText editText = new EditText(this);
        editText.setTextSize(18.0f);
        editText.setTextColor(getResources().getColor(R.color.text));
        editText.setHintTextColor(getResources().getColor(R.color.text_dim));
        editText.setHint(hint);
        editText.setBackgroundResource(R.drawable.search_field);
        int padding = (int) TypedValue.applyDimension(1, 10.0f, getResources().getDisplayMetrics());
        editText.setPadding(padding, padding, padding, padding);
        editText.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
        // Multi-line input unless a single line is requested
        editText.setInputType((singleLine ? 1 : 131072) | 16385);
        editText.setText(value);
        return editText;
    }

    /**
     * Adds an accent title, then the input beneath it, and registers the input under key;
     * getFieldText finds it only through this key, so the keys used here and in saveFamily must
     * match.
     */
    public final void addField(LinearLayout linearLayout, String key, int titleRes, int hintRes, String value, int maxLength, boolean singleLine) {
        TextView createTextView = UiHelper.createTextView(this, 19.0f, R.color.accent, true);
        createTextView.setText(getString(titleRes));
        createTextView.setPadding(0, UiHelper.toPixels(this, 16), 0, ViewUtils.dpToPixels(createTextView, "getContext(...)", 4));
        linearLayout.addView(createTextView);
        String string = getString(hintRes);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        EditText createField = createField(value, string, maxLength, singleLine);
        linearLayout.addView(createField, UiHelper.matchWidthParams());
        this.fieldViews.put(key, createField);
    }

    /**
     * Adds a horizontal row with a map-pick tile and, in the remaining width, a label for slot
     * which; clicking the label passes the same slot number to the clear listener. Returns the
     * label so the caller can keep it for updateLabels.
     */
    public final TextView addMapPicker(LinearLayout linearLayout, int which) {
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(0);
        linearLayout2.setBaselineAligned(false);
        linearLayout2.setGravity(16);
        UiHelper uiHelper = UiHelper.instance;
        String string = getString(R.string.family_pick_map);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        TextView createTile = uiHelper.createTile(this, string, new MapPickListener(which, this));
        createTile.setTextSize(17.0f);
        linearLayout2.addView(createTile, UiHelper.marginParams(this, 2));
        TextView createStyledText = UiHelper.createStyledText(uiHelper, this, 16.0f, R.color.text_dim, 8);
        linearLayout2.addView(createStyledText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        createStyledText.setOnClickListener(new PointClearClickListener(which, this));
        LinearLayout.LayoutParams matchWidthParams = UiHelper.matchWidthParams();
        matchWidthParams.topMargin = UiHelper.toPixels(this, 6);
        linearLayout.addView(linearLayout2, matchWidthParams);
        return createStyledText;
    }

    /**
     * Refreshes both point labels from meetPoint1 and meetPoint2; it must be called after either
     * field changes, because the labels are not bound to them.
     */
    public final void updateLabels() {
        TextView textView = this.meet1Label;
        TextView textView2 = null;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("meet1Label");
            textView = null;
        }
        textView.setText(formatPoint(this, this.meetPoint1));
        TextView textView3 = this.meet2Label;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("meet2Label");
        } else {
            textView2 = textView3;
        }
        textView2.setText(formatPoint(this, this.meetPoint2));
    }

    /**
     * Walks the question keys in their fixed order and keeps a key when its box is checked or its
     * answer is non-empty. A checked box with a blank answer is saved as "", an unchecked box with
     * text is still saved, and keys without views are dropped.
     */
    public final void saveFamily() {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        for (String key : FamilyLinkCodec.supportedVersions) {
            EditText editText = this.answerViews.get(key);
            Editable text;
            String value;
            String answer;
            if (editText == null || (text = editText.getText()) == null || (value = text.toString()) == null
                    || (answer = StringsKt.trim(value).toString()) == null) {
                answer = "";
            }
            CheckBox checkBox = this.checkBoxes.get(key);
            if ((checkBox != null && checkBox.isChecked()) || answer.length() > 0) {
                linkedHashMap.put(key, answer);
            }
        }
        FamilyPlan plan = this.profile;
        // Each point's coordinates come from one Pair, so a meeting point is saved as both
        // coordinates or neither.
        Double lon2 = null;
        Pair point1 = this.meetPoint1;
        Double lat1 = point1 != null ? (Double) point1.getFirst() : null;
        Pair point1Again = this.meetPoint1;
        Double lon1 = point1Again != null ? (Double) point1Again.getSecond() : null;
        Pair point2 = this.meetPoint2;
        Double lat2 = point2 != null ? (Double) point2.getFirst() : null;
        Pair point2Again = this.meetPoint2;
        if (point2Again != null) {
            lon2 = (Double) point2Again.getSecond();
        }
        // Builds the candidate plan from the current field texts, the picked coordinates and the
        // collected answers.
        FamilyPlan updated = FamilyPlan.copy$default(plan, getFieldText(this, "name"), 0L, getFieldText(this, "role"), getFieldText(this, "meet1"), lat1, lon1, getFieldText(this, "meet2"), lat2, lon2, getFieldText(this, "pickup"), getFieldText(this, "care"), getFieldText(this, "times"), getFieldText(this, "far"), getFieldText(this, "door"), linkedHashMap, 5);
        // Save only when something besides the timestamp has changed
        if (!FamilyPlan.copy$default(updated, null, 0L, null, null, null, null, null, null, null, null, null, null, null, null, null, 65531).equals(FamilyPlan.copy$default(this.profile, null, 0L, null, null, null, null, null, null, null, null, null, null, null, null, null, 65531))) {
            // The timestamp is set to now only for a plan that changed; profile then becomes the
            // new baseline, so a second pause without edits writes nothing.
            FamilyPlan saved = FamilyPlan.copy$default(updated, null, System.currentTimeMillis(), null, null, null, null, null, null, null, null, null, null, null, null, null, 65531);
            this.profile = saved;
            // Rewrites the whole file with the plan encoded by FamilyLinkCodec, as UTF-8 text.
            FilesKt.writeText(new File(getFilesDir(), "familie-ich.txt"), FamilyLinkCodec.encodeFamilyLink(saved), Charsets.UTF_8);
        }
    }

    /**
     * Loads the stored plan, then builds the form so each field starts with its saved value; the
     * point labels are filled only at the end, once both exist.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FamilyPlan plan = AppUtils.readOwnFamilyPlan(this);
        this.profile = plan;
        Double meet1Lat = plan.meet1Lat;
        Pair point2 = null;
        Double meet1Lon;
        // A point needs both latitude and longitude; if either is null, the slot starts empty.
        this.meetPoint1 = (meet1Lat != null && (meet1Lon = plan.meet1Lon) != null) ? new Pair(meet1Lat, meet1Lon) : null;
        Double meet2Lat = this.profile.meet2Lat;
        if (meet2Lat != null) {
            Double meet2Lon = this.profile.meet2Lon;
            if (meet2Lon != null) {
                point2 = new Pair(meet2Lat, meet2Lon);
            }
        }
        this.meetPoint2 = point2;
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        UiHelper uiHelper = UiHelper.instance;
        String string = getString(R.string.family_mine);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        linearLayout.addView(UiHelper.createHeader(this, string, new ActivityFinisher(6, this)));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(1);
        android.content.Context context = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        int pixels = UiHelper.toPixels(context, 14);
        android.content.Context context2 = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        linearLayout2.setPadding(pixels, 0, pixels, UiHelper.toPixels(context2, 40));
        TextView createStyledText = UiHelper.createStyledText(uiHelper, this, 17.0f, R.color.text_dim, 8);
        createStyledText.setText(getString(R.string.family_edit_intro) + "\n\n" + getString(R.string.family_local));
        createStyledText.setLineSpacing(0.0f, 1.15f);
        linearLayout2.addView(createStyledText);

        FamilyPlan current = profile;
        // The keys must match those read in saveFamily, and the numbers are character limits; only
        // the name field is single-line.
        addField(linearLayout2, "name", R.string.family_name, R.string.family_name_hint, current.name, 60, true);
        addField(linearLayout2, "role", R.string.family_role, R.string.family_role_hint, current.role, 250, false);
        addField(linearLayout2, "meet1", R.string.family_meet1, R.string.family_meet1_hint, current.meet1, 150, false);
        // The returned labels become meet1Label and meet2Label, which updateLabels fills at the
        // end.
        this.meet1Label = addMapPicker(linearLayout2, 1);
        addField(linearLayout2, "meet2", R.string.family_meet2, R.string.family_meet2_hint, current.meet2, 150, false);
        this.meet2Label = addMapPicker(linearLayout2, 2);
        addField(linearLayout2, "pickup", R.string.family_pickup, R.string.family_pickup_hint, current.pickup, 200, false);
        addField(linearLayout2, "care", R.string.family_care, R.string.family_care_hint, current.careFor, 200, false);
        addField(linearLayout2, "times", R.string.family_times, R.string.family_times_hint, current.times, 150, false);
        addField(linearLayout2, "far", R.string.family_far, R.string.family_far_hint, current.farContact, 150, false);
        addField(linearLayout2, "door", R.string.family_door, R.string.family_door_hint, current.doorNote, 250, false);

        TextView createTextView = UiHelper.createTextView(this, 20.0f, R.color.accent, true);
        createTextView.setText(getString(R.string.family_questions));
        createTextView.setPadding(0, UiHelper.toPixels(this, 24), 0, ViewUtils.dpToPixels(createTextView, "getContext(...)", 4));
        linearLayout2.addView(createTextView);
        TextView createStyledText2 = UiHelper.createStyledText(uiHelper, this, 17.0f, R.color.text_dim, 8);
        createStyledText2.setText(getString(R.string.family_questions_intro));
        createStyledText2.setLineSpacing(0.0f, 1.15f);
        linearLayout2.addView(createStyledText2);
        // Question texts are matched to question keys by position: the n-th key gets the n-th
        // string.
        String[] stringArray = getResources().getStringArray(R.array.family_questions);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        int index = 0;

        for (String q : FamilyLinkCodec.supportedVersions) {
            int next = index + 1;
            // Guards the running index against int overflow before it is used.
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }

            // Keys past the end of the string array get no checkbox or answer field, so they are
            // not shown and are dropped on save.
            if (index < stringArray.length) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(stringArray[index]);
                checkBox.setTextSize(18.0f);
                android.content.Context context4 = checkBox.getContext();
                Intrinsics.checkNotNullExpressionValue(context4, "getContext(...)");
                checkBox.setTextColor(UiHelper.getColor(context4, R.color.text));
                // A box starts checked whenever the stored answers contain the key, even when the
                // answer is empty, which matches how saveFamily keeps checked boxes.
                checkBox.setChecked(profile.answers.containsKey(q));

                int paddingLeft = checkBox.getPaddingLeft();
                android.content.Context context5 = checkBox.getContext();
                Intrinsics.checkNotNullExpressionValue(context5, "getContext(...)");
                int pixels2 = UiHelper.toPixels(context5, 8);
                int paddingRight = checkBox.getPaddingRight();
                android.content.Context context6 = checkBox.getContext();
                Intrinsics.checkNotNullExpressionValue(context6, "getContext(...)");
                // Keeps the checkbox's own side padding and sets 8 dp above and 4 dp below.
                checkBox.setPadding(paddingLeft, pixels2, paddingRight, UiHelper.toPixels(context6, 4));

                LinearLayout.LayoutParams layoutParams = UiHelper.matchWidthParams();
                layoutParams.topMargin = UiHelper.toPixels(this, 10);
                linearLayout2.addView(checkBox, layoutParams);

                String answer = (String) profile.answers.get(q);
                if (answer == null) {
                    answer = "";
                }

                String string2 = getString(R.string.family_answer_hint);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");

                EditText createField = createField(answer, string2, 150, false);
                linearLayout2.addView(createField, UiHelper.matchWidthParams());

                // Both views go in under the same key, so saveFamily can pair each box with its
                // answer.
                checkBoxes.put(q, checkBox);
                answerViews.put(q, createField);
            }
            index = next;
        }

        ScrollView scrollView = new ScrollView(this);
        // Mode 2 is OVER_SCROLL_NEVER, which turns off the overscroll effect.
        scrollView.setOverScrollMode(2);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.addView(linearLayout2);
        // Zero height with weight 1 lets the scroll area take all the height left under the
        // header.
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        setContentView(linearLayout);
        // Runs only after both labels exist; calling it earlier would throw.
        updateLabels();
    }

    /**
     * Saving on every pause keeps edits when the user leaves or the activity moves to the
     * background.
     */
    @Override
    public final void onPause() {
        super.onPause();
        saveFamily();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK; a cancelled pick or a result without data changes nothing.
        if (resultCode != -1 || intent == null) {
            return;
        }
        // NaN defaults mark a missing extra, so a point is used only when both coordinates
        // arrived.
        double doubleExtra = intent.getDoubleExtra("lat", Double.NaN);
        double doubleExtra2 = intent.getDoubleExtra("lon", Double.NaN);
        if (Double.isNaN(doubleExtra) || Double.isNaN(doubleExtra2)) {
            return;
        }
        // Request code 41 sets the first meeting point and 42 the second; any other code leaves
        // both unchanged but still refreshes the labels and saves.
        if (requestCode == 41) {
            this.meetPoint1 = new Pair(doubleExtra, doubleExtra2);
        } else if (requestCode == 42) {
            this.meetPoint2 = new Pair(doubleExtra, doubleExtra2);
        }
        updateLabels();
        // Saves at once so the picked point is stored even before the next pause.
        saveFamily();
    }
}
