/*
 * Android screen that shows the user's own FamilyPlan and the plans received from others as cards,
 * together with rows for creating, scanning, pasting, sharing and printing plans. All content
 * lives in the scrolling `list` container, which onCreate must build before anything else runs,
 * since every add helper appends to it. refresh clears and rebuilds that container from AppUtils
 * storage each time the screen resumes, so edits and imports made elsewhere appear on return. An
 * incoming link, at first creation or through onNewIntent, is sent to importFromLink, which
 * decodes it, refuses the user's own plan and asks for confirmation. A camera result hands its
 * bitmap to a MainThreadTask on a new thread.
 */
package app.valnolio;

import app.core.FamilyLinkCodec;
import app.core.FamilyPlan;
import app.valnolio.support.AppUtils;
import app.ui.BaseActivity;
import app.ui.DeferredAction;
import app.ui.FamilyAction;
import app.ui.FamilyDialogClickListener;
import app.ui.FamilyItemHandler;
import app.ui.MainThreadTask;
import app.ui.NavClickHandler;
import app.ui.UiHelper;
import app.ui.ViewActionHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class FamilyActivity extends BaseActivity {
    /**
     * Vertical container that refresh and every add helper write into; it stays null until
     * onCreate assigns it, so none of those methods may run before onCreate.
     */
    public LinearLayout list;

    public final void showToast(int resId) {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this, resId, 1).show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onCreate on first start as well, so the list is filled here and not in
        // onCreate; later calls pick up changes made while the screen was hidden.
        refresh();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        LinearLayout linearLayout = new LinearLayout(this);
        // Orientation 1 is vertical: header on top, scroll area below.
        linearLayout.setOrientation(1);

        String title = getString(R.string.tool_family);
        View header = UiHelper.createHeader(this, title, new FamilyAction(this, 0));
        linearLayout.addView(header);

        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(1);
        Context context = linearLayout2.getContext();
        int pixels = UiHelper.toPixels(context, 12);
        Context context2 = linearLayout2.getContext();
        int pixels2 = UiHelper.toPixels(context2, 32);
        // Side padding and a larger bottom pad so the last card does not touch the screen edge;
        // the top stays unpadded below the header.
        linearLayout2.setPadding(pixels, 0, pixels, pixels2);
        this.list = linearLayout2;

        ScrollView scrollView = new ScrollView(this);
        UiHelper.disableOverScroll(scrollView);

        LinearLayout linearLayout3 = this.list;
        scrollView.addView(linearLayout3);

        // Width -1 is MATCH_PARENT, and a height of 0 with weight 1 makes the scroll view take all
        // the height left under the header.
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(linearLayout);

        // Only on a fresh start: after a recreation the bundle is non-null but getIntent still
        // returns the same link, which would otherwise open the import dialog a second time.
        if (bundle == null && getIntent() != null) {
            Intent intent = getIntent();
            if (intent.getDataString() != null) {
                importFromLink(intent.getDataString());
            }
        }
    }

    public final void refresh() {
        LinearLayout linearLayout = this.list;
        // Clearing first keeps repeated refreshes from stacking duplicate views.
        linearLayout.removeAllViews();
        FamilyPlan local = AppUtils.readOwnFamilyPlan(this);
        // One timestamp is taken for the whole pass, so the own card and every other card judge
        // expiry against the same moment.
        long currentTimeMillis = System.currentTimeMillis();
        List<FamilyPlan> otherFamilyIds = AppUtils.readOtherFamilyPlans(this);
        String intro = getString(R.string.family_intro);
        addText(intro, R.color.text_dim, 17.0F, false);
        String localNote = getString(R.string.family_local);
        addText(localNote, R.color.text, 17.0F, true);
        if (AppUtils.isOwnPlanExpired(this, currentTimeMillis)) {
            String reminder = getString(R.string.family_reminder);
            addText(reminder, R.color.warning, 18.0F, true);
        }

        String mineHeader = getString(R.string.family_mine);
        addHeader(mineHeader);
        // A blank own plan gets a create row instead of a card, and further down it also hides the
        // share row.
        if (local.isBlank()) {
            String createLabel = getString(R.string.family_create);
            addActionRow(createLabel, new FamilyAction(this, 1));
        } else {
            LinearLayout linearLayout2 = this.list;
            View card = buildMemberCard(local, true, currentTimeMillis);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            // Unit 1 is COMPLEX_UNIT_DIP, so the 8 is converted from dp to pixels for the current
            // screen density.
            layoutParams.topMargin = (int) TypedValue.applyDimension(1, 8, getResources().getDisplayMetrics());
            linearLayout2.addView(card, layoutParams);
        }

        String exchangeHeader = getString(R.string.family_exchange);
        addHeader(exchangeHeader);
        String exchangeHint = getString(R.string.family_exchange_hint);
        addText(exchangeHint, R.color.text_dim, 17.0F, false);
        String scanLabel = getString(R.string.family_scan);
        addActionRow(scanLabel, new FamilyAction(this, 2));
        String pasteLabel = getString(R.string.family_paste);
        addActionRow(pasteLabel, new FamilyAction(this, 3));
        if (!local.isBlank()) {
            String shareLabel = getString(R.string.family_share);
            // The DeferredAction holds the plan object read during this pass; after an edit, the
            // next refresh builds a new one.
            addActionRow(shareLabel, new DeferredAction(this, local, 0));
        }
        String printLabel = getString(R.string.family_print);
        addActionRow(printLabel, new FamilyAction(this, 4));
        String othersHeader = getString(R.string.family_others);
        addHeader(othersHeader);
        // Only adds the empty notice; the loop below then simply adds no cards.
        if (otherFamilyIds.isEmpty()) {
            String othersEmpty = getString(R.string.family_others_empty);
            addText(othersEmpty, R.color.text_dim, 17.0F, false);
        }
        for (FamilyPlan familyPlan : otherFamilyIds) {
            LinearLayout linearLayout3 = this.list;
            View card2 = buildMemberCard(familyPlan, false, currentTimeMillis);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.topMargin = (int) TypedValue.applyDimension(1, 10, getResources().getDisplayMetrics());
            linearLayout3.addView(card2, layoutParams2);
        }
    }

    /**
     * Falls back to the family_no_name string when the name is empty or whitespace only, so cards
     * and dialogs always have a title.
     */
    public final String displayName(FamilyPlan familyPlan) {
        String name = familyPlan.name;
        if (StringsKt.isBlank(name)) {
            name = getString(R.string.family_no_name);
        }
        return name;
    }

    /**
     * Appends one paragraph to `list` with 1.15 line spacing and equal small top and bottom
     * padding.
     */
    public final void addText(String text, int colorRes, float sp, boolean bold) {
        LinearLayout linearLayout = this.list;
        TextView textView = UiHelper.createTextView(this, sp, colorRes, bold);
        textView.setText(text);
        textView.setLineSpacing(0.0f, 1.15f);
        Context context = textView.getContext();
        int pixels = UiHelper.toPixels(context, 6);
        Context context2 = textView.getContext();
        textView.setPadding(0, pixels, 0, UiHelper.toPixels(context2, 6));
        linearLayout.addView(textView, UiHelper.matchWidthParams());
    }

    public final void addHeader(String title) {
        LinearLayout linearLayout = this.list;
        TextView textView = UiHelper.createTextView(this, 20.0f, R.color.accent, true);
        textView.setText(title);
        Context context = textView.getContext();
        int pixels = UiHelper.toPixels(context, 20);
        Context context2 = textView.getContext();
        textView.setPadding(0, pixels, 0, UiHelper.toPixels(context2, 4));
        linearLayout.addView(textView, UiHelper.matchWidthParams());
    }

    /**
     * Wraps the action in a NavClickHandler and adds it as a full-width tile with a fixed scaled
     * height and a top gap.
     */
    public final void addActionRow(String label, Function0 action) {
        LinearLayout linearLayout = this.list;
        UiHelper uiHelper = UiHelper.instance;
        TextView tile = uiHelper.createTile(this, label, new NavClickHandler(action, 0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(this, 64));
        layoutParams.topMargin = UiHelper.toPixels(this, 8);
        linearLayout.addView(tile, layoutParams);
    }

    /**
     * Builds a vertical card with the name, a date line, the selectable details and a horizontal
     * row of tiles. Own cards (own true) get an edit tile in that row; other cards instead get a
     * remove tile placed under the row at full width.
     */
    public final LinearLayout buildMemberCard(FamilyPlan familyPlan, boolean own, long now) {
        UiHelper uiHelper = UiHelper.instance;
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundResource(R.drawable.tile);
        Context context = linearLayout.getContext();
        int pixels = UiHelper.toPixels(context, 14);
        linearLayout.setPadding(pixels, pixels, pixels, pixels);

        TextView nameView = UiHelper.createTextView(this, 21.0f, R.color.accent, true);
        nameView.setText(displayName(familyPlan));
        linearLayout.addView(nameView);

        // An expired plan shows its date line in the warning colour, bold, with the outdated label
        // appended.
        boolean isExpired = FamilyLinkCodec.isExpired(familyPlan, now);
        TextView dateView = UiHelper.createTextView(this, 16.0f, isExpired ? R.color.warning : R.color.text_dim, isExpired);
        String formatDate = formatDate(familyPlan.updated);
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.family_as_of, formatDate));
        // Yields "<as-of text> · <outdated text>" when expired and just the as-of text otherwise.
        sb.append(isExpired ? " \u00b7 " + getString(R.string.family_outdated) : "");
        dateView.setText(sb.toString());
        linearLayout.addView(dateView);

        TextView detailsView = UiHelper.createStyledText(uiHelper, this, 18.0f, 0, 12);
        detailsView.setText(describeMember(familyPlan));
        detailsView.setLineSpacing(0.0f, 1.15f);
        Context context2 = detailsView.getContext();
        detailsView.setPadding(0, UiHelper.toPixels(context2, 8), 0, 0);
        // Selectable so the user can copy addresses or numbers from the details.
        detailsView.setTextIsSelectable(true);
        linearLayout.addView(detailsView);

        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(0);
        // Turning off baseline alignment keeps tiles whose labels wrap to different line counts
        // from being shifted to line up their text.
        linearLayout2.setBaselineAligned(false);
        Context context3 = linearLayout2.getContext();
        int pixels2 = UiHelper.toPixels(context3, 10);
        linearLayout2.setPadding(0, pixels2, 0, 0);

        if (own) {
            String editLabel = getString(R.string.family_edit);
            TextView tile = uiHelper.createTile(this, editLabel, new ViewActionHandler(0, this));
            tile.setTextSize(17.0f);
            LinearLayout.LayoutParams marginParams = UiHelper.marginParams(this, 2);
            linearLayout2.addView(tile, marginParams);
        }

        String qrLabel = getString(R.string.family_show_qr);
        TextView tile2 = uiHelper.createTile(this, qrLabel, new FamilyItemHandler(this, familyPlan, 0));
        tile2.setTextSize(17.0f);
        LinearLayout.LayoutParams marginParams2 = UiHelper.marginParams(this, 2);
        linearLayout2.addView(tile2, marginParams2);

        // The map tile shows when either meeting point has a latitude; longitude is not checked
        // here.
        if (familyPlan.meet1Lat != null || familyPlan.meet2Lat != null) {
            String mapLabel = getString(R.string.family_on_map);
            TextView tile3 = uiHelper.createTile(this, mapLabel, new FamilyItemHandler(this, familyPlan, 1));
            tile3.setTextSize(17.0f);
            LinearLayout.LayoutParams marginParams3 = UiHelper.marginParams(this, 2);
            linearLayout2.addView(tile3, marginParams3);
        }

        linearLayout.addView(linearLayout2);

        if (!own) {
            String removeLabel = getString(R.string.family_remove);
            TextView tile4 = uiHelper.createTile(this, removeLabel, new FamilyItemHandler(this, familyPlan, 2));
            tile4.setTextSize(17.0f);
            LinearLayout.LayoutParams marginParams4 = UiHelper.marginParams(this, 6);
            marginParams4.topMargin = UiHelper.toPixels(this, 8);
            linearLayout.addView(tile4, marginParams4);
        }
        return linearLayout;
    }

    /**
     * Builds the plain-text details shared by the cards and the import dialog: one "label: value"
     * line per non-blank field, then a count and a bullet list of answered questions. The trailing
     * newline is trimmed at the end.
     */
    public final String describeMember(FamilyPlan familyPlan) {
        String coords1;
        String coords2;
        StringBuilder sb = new StringBuilder();
        appendField(sb, this, R.string.family_role, familyPlan.role);
        StringBuilder sb2 = new StringBuilder();
        String str = familyPlan.meet1;
        sb2.append(str);
        Double d = familyPlan.meet1Lat;
        // Coordinates are added only when both latitude and longitude are set. Locale.ROOT keeps
        // the decimal point a '.', so meet1 "Park" at 52.1, 13.4 reads "Park (52.10000,
        // 13.40000)".
        if (d == null || familyPlan.meet1Lon == null) {
            coords1 = "";
        } else {
            coords1 = String.format(Locale.ROOT, " (%.5f, %.5f)", Arrays.copyOf(new Object[]{d, familyPlan.meet1Lon}, 2));
        }
        sb2.append(coords1);
        // The coordinate suffix alone is not blank, so a meeting point with coordinates but no
        // text still gets its line.
        appendField(sb, this, R.string.family_meet1, sb2.toString());

        StringBuilder sb3 = new StringBuilder();
        String str2 = familyPlan.meet2;
        sb3.append(str2);
        Double d2 = familyPlan.meet2Lat;
        if (d2 == null || familyPlan.meet2Lon == null) {
            coords2 = "";
        } else {
            coords2 = String.format(Locale.ROOT, " (%.5f, %.5f)", Arrays.copyOf(new Object[]{d2, familyPlan.meet2Lon}, 2));
        }
        sb3.append(coords2);
        appendField(sb, this, R.string.family_meet2, sb3.toString());

        appendField(sb, this, R.string.family_pickup, familyPlan.pickup);
        appendField(sb, this, R.string.family_care, familyPlan.careFor);
        appendField(sb, this, R.string.family_times, familyPlan.times);
        appendField(sb, this, R.string.family_far, familyPlan.farContact);
        appendField(sb, this, R.string.family_door, familyPlan.doorNote);

        // Question texts are matched by position to the keys in FamilyLinkCodec.supportedVersions.
        String[] stringArray = getResources().getStringArray(R.array.family_questions);
        // Count the questions that have an answer
        int answered = 0;
        // Counts keys present in the answers map, whether or not the stored answer is blank, so
        // the count can exceed the bullets listed below.
        for (Object key : FamilyLinkCodec.supportedVersions) {
            if (familyPlan.answers.containsKey(key) && ++answered < 0) {
                throw new ArithmeticException("Count overflow has happened.");
            }
        }
        if (answered > 0) {
            // The heading gives answered against the total number of question texts, e.g. 3 and
            // 10.
            sb.append(getString(R.string.family_questions_done, Integer.valueOf(answered), Integer.valueOf(stringArray.length)));
            sb.append("\n");
            int index = 0;
            // index pairs the n-th key with the n-th question text. Keys past the end of the
            // array, or with null or blank answers, are skipped but still advance the index.
            for (Object key : FamilyLinkCodec.supportedVersions) {
                int next = index + 1;
                if (index < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                String answer = (String) familyPlan.answers.get(key);
                if (answer != null && !StringsKt.isBlank(answer) && index < stringArray.length) {
                    sb.append("\u2022 ");
                    sb.append(stringArray[index]);
                    sb.append(" ");
                    sb.append(StringsKt.trim(answer).toString());
                    sb.append("\n");
                }
                index = next;
            }
        }

        String text = sb.toString();
        // Every appended line ends in "\n", so trimming the end drops the last one, and an empty
        // plan yields "".
        return StringsKt.trimEnd(text).toString();
    }

    /**
     * Three outcomes: a null or undecodable link shows the invalid toast; a plan whose id equals
     * the own plan's id only shows an information dialog; any other plan is shown for
     * confirmation, and only the take button, through FamilyDialogClickListener, acts on it.
     */
    public final void importFromLink(String link) {
        FamilyPlan plan = link != null ? FamilyLinkCodec.decodeFamilyLink(link) : null;
        if (plan == null) {
            showToast(R.string.family_import_invalid);
            return;
        }
        FamilyPlan own = AppUtils.readOwnFamilyPlan(this);
        // Intrinsics.areEqual is null-aware equality, so two null ids also count as the own plan.
        if (Intrinsics.areEqual(plan.id, own.id)) {
            String ownMessage = getString(R.string.family_import_own);
            new AlertDialog.Builder(this)
                    .setMessage(ownMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        String displayName = displayName(plan);
        String formatDate = formatDate(plan.updated);
        String askTitle = getString(R.string.family_import_ask, displayName);
        // The dialog body is the same as-of line and details text the cards show, so the user sees
        // exactly what would be taken.
        String str2 = getString(R.string.family_as_of, formatDate) + "\n\n" + describeMember(plan);
        AlertDialog.Builder title = new AlertDialog.Builder(this).setTitle(askTitle);
        title.setMessage(str2);
        title.setPositiveButton(R.string.family_import_take, new FamilyDialogClickListener(this, plan, 1));
        title.setNegativeButton(R.string.cancel, null);
        title.show();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest link, not the one that
        // started the activity.
        setIntent(intent);
        String dataString = intent.getDataString();
        if (dataString == null) {
            return;
        }
        importFromLink(dataString);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera result: the photo is read on a background thread
        if (requestCode == 31 && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            BaseBundle extras;
            // The bitmap stays null if the intent, its extras or the "data" entry is missing, or
            // if that entry is not a Bitmap; the task below is started in every case, including
            // null.
            Object obj = (intent == null || (extras = intent.getExtras()) == null) ? null : extras.get("data");
            if (obj instanceof Bitmap) {
                bitmap = (Bitmap) obj;
            }
            // The toast is shown before the thread starts, so it appears while the photo is still
            // being read.
            showToast(R.string.family_scan_reading);
            new Thread(new MainThreadTask(this, bitmap, 0)).start();
        }
    }

    /**
     * Static, taking the activity explicitly for string lookup. The value is trimmed and each line
     * ends with a newline, so " Mother " under a role label becomes "<role label>: Mother\n".
     */
    public static final void appendField(StringBuilder sb, FamilyActivity familyActivity, int labelRes, String value) {
        // Fields for which StringsKt.isBlank holds are left out entirely, so a label never appears on its
        // own.
        if (StringsKt.isBlank(value)) {
            return;
        }
        sb.append(familyActivity.getString(labelRes));
        sb.append(": ");
        sb.append(StringsKt.trim(value).toString());
        sb.append("\n");
    }

    public static final String escapeHtml(String text) {
        // The ampersand must be replaced first. Otherwise the "&lt;" and "&gt;" produced by the
        // later steps would turn into "&amp;lt;" and "&amp;gt;". Newlines become "<br>" last so
        // that the inserted tag is not escaped itself. For example, "a<b\nc" becomes
        // "a&lt;b<br>c".
        String escaped = StringsKt.replace(text, "&", "&amp;", false);
        escaped = StringsKt.replace(escaped, "<", "&lt;", false);
        escaped = StringsKt.replace(escaped, ">", "&gt;", false);
        return StringsKt.replace(escaped, "\n", "<br>", false);
    }

    /**
     * A time of 0 means no timestamp and yields a dash. Other values use DateFormat style 2
     * (MEDIUM) in the default locale, with no time of day.
     */
    public static String formatDate(long time) {
        if (time == 0) {
            return "–";
        }
        String format = DateFormat.getDateInstance(2).format(new Date(time));
        return format;
    }
}
