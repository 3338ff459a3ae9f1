/*
 * Builds a vertical screen with a header and a list of every launcher activity whose package
 * differs from this app's own. It queries the package manager for MAIN/LAUNCHER activities and
 * pairs each one with its loaded label. It sorts the pairs with SortComparator(0) and shows the
 * sorted list in a ListView.
 */
package app.valnolio;

import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.ItemClickHandler;
import app.ui.ItemListAdapter;
import app.ui.SortComparator;
import app.ui.UiHelper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/** Lists the launcher apps installed besides this one. */
public final class AppsActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        String string = getString(R.string.tool_apps);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        linearLayout.addView(UiHelper.createHeader(this, string, new ActivityFinisher(1, this)));
        PackageManager packageManager = getPackageManager();
        // Flags 0 applies no extra filtering; the intent matches only activities that declare MAIN
        // plus the LAUNCHER category.
        Iterable<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), 0);
        Intrinsics.checkNotNullExpressionValue(queryIntentActivities, "queryIntentActivities(...)");
        ArrayList arrayList = new ArrayList();
        for (ResolveInfo info : queryIntentActivities) {
            // Drops this app's own launcher entries by comparing package names.
            if (!Intrinsics.areEqual(info.activityInfo.packageName, getPackageName())) {
                arrayList.add(info);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) it.next();
            // The label is loaded once per entry here, so sorting and display reuse the string
            // instead of asking the package manager again.
            String charSequence = resolveInfo.loadLabel(packageManager).toString();
            arrayList2.add(new Pair(charSequence, resolveInfo));
        }
        List sortedWith = CollectionsKt.sortedWith(arrayList2, new SortComparator(0));
        ListView listView = new ListView(this);
        // Mode 2 turns off overscroll glow. Together with the null divider and transparent
        // selector, this leaves rows unstyled by the ListView itself.
        listView.setOverScrollMode(2);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        // The adapter and the click listener both get the same sorted list, so a clicked position
        // indexes the same pair that was displayed.
        listView.setAdapter(new ItemListAdapter(sortedWith, this, 0));
        listView.setOnItemClickListener(new ItemClickHandler(sortedWith, this, 0));
        // Full width, zero height and weight 1 make the list fill whatever height the header
        // leaves.
        linearLayout.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(linearLayout);
    }
}
