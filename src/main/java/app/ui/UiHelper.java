package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.valnolio.R;
import app.valnolio.SetupActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Builds the views every screen uses (tiles, header, rows, texts) and opens the shared
 * LibraryDatabase.
 */
public final class UiHelper {
    public static final UiHelper instance = new UiHelper();

    /** Converts dp to whole pixels; the fraction is dropped. */
    public static int toPixels(Context ctx, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /** Converts sp to whole pixels, so tile heights grow with the font scale. */
    public static int scaledPixels(Context ctx, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.getResources().getDisplayMetrics());
    }

    public static int getColor(Context ctx, int colorRes) {
        return ctx.getResources().getColor(colorRes);
    }

    /** A fresh object on each call, since callers change its margins. */
    public static LinearLayout.LayoutParams matchWidthParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** For a tile beside a weighted label; dp is the margin on all four sides. */
    public static LinearLayout.LayoutParams marginParams(Context ctx, int dp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = toPixels(ctx, dp);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    public static void disableOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setVerticalFadingEdgeEnabled(false);
    }

    public static TextView createTextView(Context ctx, float sp, int colorRes, boolean bold) {
        TextView view = new TextView(ctx);
        view.setTextSize(sp);
        view.setTextColor(getColor(ctx, colorRes));
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /**
     * createTextView with defaults chosen by mask: bit 4 takes R.color.text instead of colorRes,
     * bit 8 makes the text plain instead of bold.
     */
    public static TextView createStyledText(UiHelper self, Context ctx, float sp, int colorRes, int mask) {
        return createTextView(ctx, sp, (mask & 4) != 0 ? R.color.text : colorRes, (mask & 8) == 0);
    }

    /** A clickable tile; onClick gets the tile. The height comes from the caller's params. */
    public TextView createTile(Context ctx, CharSequence text, Function1<? super View, ?> onClick) {
        TextView tile = createTextView(ctx, 20.0F, R.color.text, true);
        tile.setText(text);
        tile.setGravity(Gravity.CENTER);
        tile.setBackgroundResource(R.drawable.tile);
        int padding = toPixels(ctx, 8);
        tile.setPadding(padding, padding, padding, padding);
        tile.setOnClickListener(new SwitchClickListener(2, onClick));
        return tile;
    }

    /** A row of a back tile, the title and the extra tiles. */
    public static LinearLayout createHeader(Context ctx, String title, Function0<?> onBack, View... extraTiles) {
        LinearLayout header = new LinearLayout(ctx);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = toPixels(ctx, 8);
        header.setPadding(padding, padding, padding, padding);
        int size = scaledPixels(ctx, 56);
        header.addView(instance.createTile(ctx, "\u2190", new NavClickHandler(onBack, 3)), new LinearLayout.LayoutParams(size, size));
        TextView titleView = createTextView(ctx, 22.0F, R.color.accent, true);
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(toPixels(ctx, 12), 0, toPixels(ctx, 12), 0);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        for (View extra : extraTiles) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
            params.leftMargin = toPixels(ctx, 4);
            extra.setMinimumWidth(size);
            header.addView(extra, params);
        }
        return header;
    }

    /**
     * A title over a dim subtitle; the subtitle is hidden when empty. convertView is reused when
     * this method built it. The row is not clickable, so list item clicks still arrive.
     */
    public static View bindTitledRow(Context ctx, View convertView, CharSequence title, CharSequence subtitle) {
        View row = convertView;
        TextView[] texts;
        if (row != null && row.getTag() instanceof TextView[]) {
            texts = (TextView[]) row.getTag();
        } else {
            LinearLayout layout = new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.tile);
            layout.setPadding(toPixels(ctx, 14), toPixels(ctx, 10), toPixels(ctx, 14), toPixels(ctx, 10));
            texts = new TextView[]{createTextView(ctx, 20.0F, R.color.text, true), createTextView(ctx, 16.0F, R.color.text_dim, false)};
            texts[1].setMaxLines(3);
            texts[1].setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(texts[0]);
            layout.addView(texts[1]);
            layout.setTag(texts);
            row = layout;
        }
        texts[0].setText(title);
        texts[1].setText(subtitle);
        texts[1].setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        return row;
    }

    /** The title string of a topic slug from SurvivalTopics; unknown or null gives topic_other. */
    public static int topicTitleRes(String topic) {
        if (topic == null) {
            return R.string.topic_other;
        }
        switch (topic) {
            case "erste-schritte": return R.string.topic_erste_schritte;
            case "wasser": return R.string.topic_wasser;
            case "nahrung": return R.string.topic_nahrung;
            case "erste-hilfe": return R.string.topic_erste_hilfe;
            case "waerme-kochen": return R.string.topic_waerme_kochen;
            case "funk": return R.string.topic_funk;
            case "hygiene": return R.string.topic_hygiene;
            case "vorrat": return R.string.topic_vorrat;
            case "kinder-tiere": return R.string.topic_kinder_tiere;
            case "reparatur": return R.string.topic_reparatur;
            case "schutz": return R.string.topic_schutz;
            case "jagd-fischen": return R.string.topic_jagd_fischen;
            default: return R.string.topic_other;
        }
    }

    /** Opens SetupActivity in a variant: "setup", "undo" or "emergency". */
    public static Intent createVariantIntent(Context ctx, String variant) {
        return new Intent(ctx, SetupActivity.class).putExtra("variant", variant);
    }

    /** Scopes the stored step checks: "" for "setup", else the variant and "_". */
    public static String variantPrefix(String variant) {
        return "setup".equals(variant) ? "" : variant + "_";
    }

    /** Clears the stored step checks of a variant, so it opens with every step unchecked. */
    public static void resetSetupPreferences(Context ctx, String variant) {
        SharedPreferences prefs = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String prefix = "setup_" + variantPrefix(variant);
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix)) editor.remove(key);
        }
        editor.apply();
    }

    /** The one LibraryDatabase, on the application context. */
    public LibraryDatabase getInstance(Context ctx) {
        LibraryDatabase db = LibraryDatabase.instance;
        if (db == null) {
            synchronized (LibraryDatabase.class) {
                db = LibraryDatabase.instance;
                if (db == null) {
                    db = new LibraryDatabase(ctx.getApplicationContext());
                    LibraryDatabase.instance = db;
                }
            }
        }
        return db;
    }

    /**
     * Runs callback on the main thread once library.db is open. The first open (which builds it
     * from the assets) runs on a background thread through UiTask kind 0.
     */
    public static void runAsync(Context ctx, Function0<?> callback) {
        if (LibraryDatabase.initialized) {
            callback.invoke();
            return;
        }
        new Thread(new UiTask(ctx.getApplicationContext(), new Handler(Looper.getMainLooper()), callback, 0)).start();
    }
}
