/*
 * Builds the home screen as one column: banner, battery line, search field, status line, then a
 * result list and a scrolling menu that share the remaining height, with updateSearch keeping only
 * one of them visible. refresh runs on every resume. It reads the "settings" preferences to choose
 * the banner text and the menu tiles, samples the battery into the process-wide batteryTrack, and
 * repeats a pending search. A search queries the article database on the main thread through
 * searchLibrary, then starts a MainThreadTask with the same query on a new thread. If the library
 * is not built yet, onCreate starts the build through UiHelper.runAsync and shows a preparing line
 * until it is ready.
 */
package app.valnolio;

import app.core.MapUtil;
import app.core.SurvivalTopics;
import app.core.SystemState;
import app.core.TextUtilsKt;
import app.ui.ActionTask;
import app.ui.BaseActivity;
import app.ui.BatteryState;
import app.ui.DeferredAction;
import app.ui.ItemListAdapter;
import app.ui.LibraryDatabase;
import app.ui.MainMenuAction;
import app.ui.MainOptionAction;
import app.ui.MainSearchEditorListener;
import app.ui.MainThreadTask;
import app.ui.MenuButtonAdder;
import app.ui.ModeDialogListener;
import app.ui.NavClickHandler;
import app.ui.ResultItemClickListener;
import app.ui.SearchTextWatcher;
import app.ui.SettingsCheckFunction;
import app.ui.SetupCallback;
import app.ui.SortComparator;
import app.ui.SwitchClickListener;
import app.ui.UiHelper;
import app.valnolio.support.AppUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Home screen: emergency state, tools, topics, settings, and one search over articles and encyclopedia titles. */
public final class MainActivity extends BaseActivity {
    /** Battery reference for the drain estimate; kept for the life of the process. */
    public static SystemState batteryTrack = new SystemState(0L, -1L, 0, 0.0);

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ActionTask searchRunnable = new ActionTask(2, this);
    /**
     * Its item list is replaced as a whole, followed by notifyDataSetChanged, rather than changed
     * in place.
     */
    public final ItemListAdapter resultAdapter = new ItemListAdapter(this);
    public EditText searchField;
    public TextView statusView;
    public TextView bannerView;
    public TextView batteryView;
    public ListView resultList;
    public ScrollView home;
    public LinearLayout menu;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // This 12 dp padding is used for most of the views below.
        int pad = UiHelper.toPixels(this, 12);
        root.setPadding(pad, pad, pad, 0);

        bannerView = UiHelper.createTextView(this, 18, R.color.warning, true);
        bannerView.setPadding(pad, pad, pad, pad);
        // A tap on the banner always goes to SwitchClickListener kind 1, whatever text refresh has
        // put in it.
        bannerView.setOnClickListener(new SwitchClickListener(1, this));
        root.addView(bannerView, UiHelper.matchWidthParams());

        // Mask 8 leaves bit 4 clear, so the given text_dim color is kept, and the text is plain
        // rather than bold.
        batteryView = UiHelper.createStyledText(UiHelper.instance, this, 16, R.color.text_dim, 8);
        batteryView.setPadding(pad, 0, pad, pad);
        root.addView(batteryView, UiHelper.matchWidthParams());

        searchField = new EditText(this);
        searchField.setHint(getString(R.string.main_search_hint));
        searchField.setTextSize(19);
        searchField.setTextColor(UiHelper.getColor(this, R.color.text));
        searchField.setHintTextColor(UiHelper.getColor(this, R.color.text_dim));
        searchField.setBackgroundResource(R.drawable.search_field);
        searchField.setPadding(pad, pad, pad, pad);
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        // The keyboard shows a search key, and pressing it reaches MainSearchEditorListener.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.addTextChangedListener(new SearchTextWatcher(searchField, this));
        searchField.setOnEditorActionListener(new MainSearchEditorListener(searchField, this));
        root.addView(searchField, UiHelper.matchWidthParams());

        statusView = UiHelper.createTextView(this, 18, R.color.accent, true);
        statusView.setPadding(0, pad, 0, pad);
        // It stays hidden until the preparing line or the no-hits line needs it.
        statusView.setVisibility(View.GONE);
        root.addView(statusView, UiHelper.matchWidthParams());

        resultList = new ListView(this);
        UiHelper.disableOverScroll(resultList);
        resultList.setDivider(null);
        // A transparent selector means a tapped row draws no highlight over its own tile
        // background.
        resultList.setSelector(android.R.color.transparent);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new ResultItemClickListener(this));
        resultList.setVisibility(View.GONE);
        // Both this list and the menu have height 0 and weight 1, and a GONE view takes no space,
        // so the visible one fills the rest; at first the list is gone and the menu fills it.
        root.addView(resultList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setPadding(0, 0, 0, UiHelper.toPixels(this, 32));
        home = new ScrollView(this);
        UiHelper.disableOverScroll(home);
        home.addView(menu);
        root.addView(home, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // The first start builds the article library; kind 10 hides this line and refreshes once it is ready.
        if (!LibraryDatabase.initialized) {
            statusView.setText(getString(R.string.main_preparing));
            statusView.setVisibility(View.VISIBLE);
            // runAsync sees the same flag still false, so it starts the build on a background
            // thread and runs kind 10 on the main thread once the library is ready.
            UiHelper.runAsync(this, new MainMenuAction(this, 10));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Mode, emergency flag, family reminder and battery change elsewhere, so the screen is rebuilt on return.
        refresh();
    }

    public final String currentLanguage() {
        return getLang();
    }

    public final void refresh() {
        // This is the same preferences file in which UiHelper.resetSetupPreferences clears the
        // setup step checks.
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // An empty string means no mode has been chosen yet; the values tested below are "daily"
        // and "drawer".
        String mode = prefs.getString("mode", "");
        boolean emergency = prefs.getBoolean("emergency", false);

        // The banner leads to what is due: the family plan, choosing a mode, the emergency steps, or the setup.
        bannerView.setVisibility(View.VISIBLE);
        // The order decides: an expired own plan beats everything. For example, mode "drawer" with
        // the emergency flag set shows the setup text, since the third branch catches every mode
        // except "daily".
        if (AppUtils.isOwnPlanExpired(this, System.currentTimeMillis())) {
            bannerView.setText(getString(R.string.family_banner));
        } else if (mode.equals("")) {
            bannerView.setText(getString(R.string.mode_title));
        } else if (!mode.equals("daily")) {
            // A tap opens the setup in every mode but "daily" (SwitchClickListener 1), also in emergency mode.
            bannerView.setText(getString(R.string.main_banner_setup));
        } else if (emergency) {
            bannerView.setText(getString(R.string.main_banner_emergency));
        } else {
            // The banner is hidden only in daily mode with no emergency and no expired plan.
            bannerView.setVisibility(View.GONE);
        }

        // With a null receiver this returns the last sticky battery broadcast without registering
        // anything, or null if there is none.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryView.setVisibility(battery == null ? View.GONE : View.VISIBLE);
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // The percent is level*100/scale in integer division, with a scale of 0 or less read
            // as 100. For example, level 150 at scale 200 gives 75, and a missing level gives 0.
            BatteryState state = new BatteryState(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100),
                    status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            // A full battery is the "last full charge" the setup step "charge" reports.
            if (state.percent >= 100) {
                // The timestamp is rewritten on every refresh while the battery reads 100 %, so it
                // keeps the last time full was seen.
                prefs.edit().putLong("last_full", System.currentTimeMillis()).apply();
            }
            // elapsedRealtime counts from boot, so the wall-clock time minus it is the moment of
            // boot, passed along with the uptime.
            long uptime = SystemClock.elapsedRealtime();
            batteryTrack = MapUtil.updateTrackPoint(batteryTrack, System.currentTimeMillis() - uptime, uptime, state.percent, state.charging);
            // The drain estimate is shown only while discharging with a positive rate; otherwise
            // only the percent is shown.
            batteryView.setText(!state.charging && batteryTrack.rate > 0.0
                    ? getString(R.string.main_battery_drain, state.percent, batteryTrack.rate)
                    : getString(R.string.main_battery, state.percent));
        }

        // The menu is rebuilt from nothing on each refresh, so its tiles follow the current mode
        // and emergency flag.
        menu.removeAllViews();
        MenuButtonAdder add = new MenuButtonAdder(menu, this);
        // In emergency both emergency tiles appear in every mode, and outside it the enter tile is
        // left out in "drawer" mode.
        if (emergency) {
            add.invoke(getString(R.string.main_emergency), new MainMenuAction(this, 17));
            add.invoke(getString(R.string.main_leave_emergency), new MainMenuAction(this, 0));
        } else if (!mode.equals("drawer")) {
            addTile(getString(R.string.main_enter_emergency), new MainOptionAction(this, 1));
        }
        add.invoke(getString(R.string.main_call_112), new MainMenuAction(this, 14));
        add.invoke(getString(R.string.tool_light), new MainMenuAction(this, 2));
        add.invoke(getString(R.string.tool_sos), new MainMenuAction(this, 3));
        add.invoke(getString(R.string.tool_alarm), new MainMenuAction(this, 4));
        add.invoke(getString(R.string.tool_compass), new MainMenuAction(this, 5));
        add.invoke(getString(R.string.tool_maps), new MainMenuAction(this, 6));
        add.invoke(getString(R.string.tool_checklists), new MainMenuAction(this, 7));
        add.invoke(getString(R.string.tool_wiki), new MainMenuAction(this, 8));
        add.invoke(getString(R.string.tool_magnifier), new MainMenuAction(this, 9));
        add.invoke(getString(R.string.tool_notes), new MainMenuAction(this, 11));
        add.invoke(getString(R.string.tool_contacts), new MainMenuAction(this, 12));
        add.invoke(getString(R.string.tool_family), new MainMenuAction(this, 13));
        add.invoke(getString(R.string.tool_apps), new MainMenuAction(this, 15));
        // There is one tile per topic slug, and a slug unknown to topicTitleRes gets the
        // topic_other title.
        for (Object topic : SurvivalTopics.topics) {
            addTile(getString(UiHelper.topicTitleRes((String) topic)), new NavClickHandler(new DeferredAction(this, topic, 1), 2));
        }
        // The setup tile is left out in "daily" mode, as is the setup banner.
        if (!mode.equals("daily")) {
            add.invoke(getString(R.string.main_setup), new MainMenuAction(this, 16));
        }
        add.invoke(getString(R.string.main_mode), new MainMenuAction(this, 1));
        addTile(getString(R.string.main_unlock), new MainOptionAction(this, 0));
        addTile(getString(R.string.main_language), new MainOptionAction(this, 2));

        // Results that waited for the library appear once it is ready.
        if (searchField.getText().toString().trim().length() > 0) {
            updateSearch();
        }
    }

    /** A menu tile with its own click function, laid out like the MenuButtonAdder tiles. */
    public final void addTile(String label, Function1 click) {
        TextView tile = UiHelper.instance.createTile(this, label, click);
        // The height is in sp, so the tiles grow with the font scale; the 12 dp top margin spaces
        // the tiles apart.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.scaledPixels(this, 72));
        int margin = UiHelper.toPixels(this, 4);
        lp.setMargins(margin, UiHelper.toPixels(this, 12), margin, margin);
        menu.addView(tile, lp);
    }

    public final void showModeDialog() {
        // The positive button chooses daily mode through ModeDialogListener 0, and the negative
        // button chooses drawer mode through ModeDialogListener 1.
        new AlertDialog.Builder(this).setTitle(R.string.mode_title).setMessage(R.string.mode_text)
                .setPositiveButton(R.string.mode_daily, new ModeDialogListener(this, 0))
                .setNegativeButton(R.string.mode_drawer, new ModeDialogListener(this, 1))
                .show();
    }

    /**
     * Called by MainSearchEditorListener and by refresh whenever the field holds text.
     */
    public final void updateSearch() {
        // Trimmed, because UiTask 1 compares its query against the trimmed text.
        String query = searchField.getText().toString().trim();
        // With no query, the menu comes back. The status line is hidden only once the library is
        // ready, so the preparing line stays during the build.
        if (query.isEmpty()) {
            resultList.setVisibility(View.GONE);
            home.setVisibility(View.VISIBLE);
            if (LibraryDatabase.initialized) {
                statusView.setVisibility(View.GONE);
            }
            resultAdapter.items = Collections.emptyList();
            resultAdapter.notifyDataSetChanged();
            return;
        }
        home.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        // Before the library is built only the encyclopedia is searched; kind 10 searches again later.
        if (LibraryDatabase.initialized) {
            // searchLibrary runs here on the main thread, and the no-hits line depends only on its
            // results.
            List hits = searchLibrary(query);
            resultAdapter.items = hits;
            statusView.setText(getString(R.string.main_no_hits));
            statusView.setVisibility(hits.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            resultAdapter.items = Collections.emptyList();
        }
        resultAdapter.notifyDataSetChanged();
        // A new thread is started on every call, carrying the trimmed query.
        new Thread(new MainThreadTask(this, query, 2)).start();
    }

    /** Articles of the current language matching every term: FTS prefix match first, then substrings; best score first. */
    public final List searchLibrary(String query) {
        List terms = TextUtilsKt.extractKeywords(query);
        // If extractKeywords yields no terms, neither database pass runs.
        if (terms.isEmpty()) {
            return Collections.emptyList();
        }
        LibraryDatabase database = LibraryDatabase.databaseProvider.getInstance(this);
        // Both passes collect into this one map, and only its values are sorted and returned.
        LinkedHashMap scores = new LinkedHashMap();
        // The language is always the first bound argument, and the trailing "AND " lets each pass
        // append its own condition.
        String select = "SELECT a._id, a.title, a.topic, a.plain, f.title, f.keywords, f.body FROM article a "
                + "JOIN article_fts f ON f.docid = a._id WHERE a.lang = ? AND ";
        String lang = getLang();
        // The terms are joined by spaces after SetupCallback 25 maps each one; in the FTS query
        // syntax, space-separated terms must all match.
        String match = CollectionsKt.joinToString(terms, " ", "", "", -1, "...", (Function1) new SetupCallback(25));
        LibraryDatabase.collectArticles(database, scores, terms, select + "f.article_fts MATCH ?", new String[]{lang, match});
        ArrayList<String> conditions = new ArrayList<>();
        // Example: terms [wasser, filter] give the arguments [lang, "%wasser%", "%filter%"], and
        // their two conditions are joined with " AND ".
        String[] arguments = new String[terms.size() + 1];
        arguments[0] = lang;
        for (int i = 0; i < terms.size(); i++) {
            // Each condition must hold exactly one placeholder, since the arguments carry one
            // pattern per term after the language.
            conditions.add((String) new SettingsCheckFunction(3).invoke(terms.get(i)));
            arguments[i + 1] = "%" + terms.get(i) + "%";
        }
        LibraryDatabase.collectArticles(database, scores, terms, select + CollectionsKt.joinToString(conditions, " AND ", "", "", -1, "...", null), arguments);
        // sortedWith returns a new list, so the order of the map itself is left unchanged.
        return CollectionsKt.sortedWith(scores.values(), new SortComparator(3));
    }
}
