/*
 * Runs one of three click actions for a single family entry, chosen by the mode fixed at
 * construction, and each is invoked with the clicked View. Mode 0 turns the entry's share URL into
 * a QR code and shows it in a dialog. Mode 1 gathers the meeting points of the user's own plan and
 * of all other plans and opens MapActivity centred on this entry's point. Any other mode asks for
 * confirmation and hands removal to FamilyDialogClickListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.FamilyLinkCodec;
import app.core.FamilyPlan;
import app.valnolio.FamilyActivity;
import app.valnolio.MapActivity;
import app.valnolio.R;
import app.valnolio.support.AppUtils;

import kotlin.Triple;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Click actions for a family entry: QR share, meeting points on the map, and removal.
 */
public final class FamilyItemHandler implements Function1 {
    /**
     * Selects the branch in invoke: 0 for the QR dialog, 1 for the map, and any other value for
     * removal.
     */
    public final int mode;
    public final FamilyPlan entry;
    public final FamilyActivity activity;

    public FamilyItemHandler(FamilyActivity familyActivity, FamilyPlan familyPlan, int mode) {
        this.mode = mode;
        this.activity = familyActivity;
        this.entry = familyPlan;
    }

    @Override
    public final Object invoke(Object obj) {
        FamilyPlan familyPlan = this.entry;
        FamilyActivity familyActivity = this.activity;
        switch (this.mode) {
            case 0:
                View view = (View) obj;
                // Throws if the clicked view is null, before any work is done.
                Intrinsics.checkNotNullParameter(view, "it");
                String buildShareUrl = FamilyLinkCodec.buildShareUrl(familyPlan);
                DisplayMetrics displayMetrics = familyActivity.getResources().getDisplayMetrics();
                // The QR side is 85% of the shorter screen side, so it fits in either orientation;
                // for example, 1080 x 2340 px gives min 1080 and a 918 px code.
                int min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                Bitmap bitmap = null;
                try {
                    // Any exception from the QR builder is swallowed and leaves bitmap null, so a
                    // failure and a null result both end in the same toast.
                    bitmap = AppUtils.buildQrCode(buildShareUrl, (int) (min * 0.85d));
                } catch (Exception unused) {
                }
                if (bitmap == null) {
                    familyActivity.showToast(R.string.family_too_long);
                } else {
                    LinearLayout linearLayout = new LinearLayout(familyActivity);
                    linearLayout.setOrientation(1);
                    linearLayout.setGravity(1);
                    linearLayout.setBackgroundColor(-1);
                    Context context = linearLayout.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                    // Converts 12 dp to pixels for the current screen density, so the padding
                    // looks the same on every device.
                    int applyDimension = (int) TypedValue.applyDimension(1, 12, context.getResources().getDisplayMetrics());
                    linearLayout.setPadding(applyDimension, applyDimension, applyDimension, applyDimension);
                    ImageView imageView = new ImageView(familyActivity);
                    imageView.setImageBitmap(bitmap);
                    imageView.setAdjustViewBounds(true);
                    linearLayout.addView(imageView);
                    TextView textView = new TextView(familyActivity);
                    // The caption is the entry's display name and its formatted update date on one
                    // line, with the scan hint on a second line.
                    textView.setText(familyActivity.displayName(familyPlan) + " · " + familyActivity.getString(R.string.family_as_of, FamilyActivity.formatDate(familyPlan.updated)) + "\n" + familyActivity.getString(R.string.family_qr_hint));
                    textView.setTextSize(16.0f);
                    textView.setTextColor(-16777216);
                    textView.setGravity(17);
                    Context context2 = textView.getContext();
                    Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
                    int applyDimension2 = (int) TypedValue.applyDimension(1, 8, context2.getResources().getDisplayMetrics());
                    textView.setPadding(0, applyDimension2, 0, 0);
                    linearLayout.addView(textView);
                    Window window = familyActivity.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // Sets the activity window's brightness to full before the dialog opens.
                    attributes.screenBrightness = 1.0f;
                    window.setAttributes(attributes);
                    AlertDialog.Builder builder = new AlertDialog.Builder(familyActivity);
                    ScrollView scrollView = new ScrollView(familyActivity);
                    scrollView.addView(linearLayout);
                    // The ScrollView lets the code and caption scroll when they are taller than
                    // the screen. When the dialog is dismissed, DismissHandler calls the
                    // activity's refresh.
                    builder.setView(scrollView).setPositiveButton(R.string.family_close, null).setOnDismissListener(new DismissHandler(familyActivity)).show();
                }
                return Unit.INSTANCE;
            case 1:
                View view2 = (View) obj;
                Intrinsics.checkNotNullParameter(view2, "it");
                Double d = familyPlan.meet1Lat;
                // The map is centred on meeting point 1 when its latitude is set, and on meeting
                // point 2 otherwise.
                if (d == null) {
                    d = familyPlan.meet2Lat;
                }
                if (d != null) {
                    double doubleValue = d.doubleValue();
                    // The longitude comes from the same point as the latitude. If meet1Lat is set
                    // but meet1Lon is null, d2 is null and the click does nothing, not even a
                    // toast.
                    Double d2 = familyPlan.meet1Lat != null ? familyPlan.meet1Lon : familyPlan.meet2Lon;
                    if (d2 != null) {
                        double doubleValue2 = d2.doubleValue();
                        MapRegion findTileSourceAt = AppUtils.findTileSourceAt(familyActivity, doubleValue, doubleValue2);
                        // No map region covers the point, so the user gets a toast and no map is
                        // opened.
                        if (findTileSourceAt == null) {
                            familyActivity.showToast(R.string.family_no_map_here);
                        } else {
                            String name = findTileSourceAt.file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            ArrayList arrayList2 = new ArrayList();
                            // The user's own plan is listed before the other plans, so its points
                            // come first and are the ones kept when the de-duplication below drops
                            // later copies.
                            for (FamilyPlan familyPlan2 : (ArrayList<FamilyPlan>) CollectionsKt.plus(CollectionsKt.listOf(AppUtils.readOwnFamilyPlan(familyActivity)), AppUtils.readOtherFamilyPlans(familyActivity))) {
                                String displayName = familyActivity.displayName(familyPlan2);
                                Double d3 = familyPlan2.meet1Lat;
                                if (d3 != null) {
                                    Double d4 = familyPlan2.meet1Lon;
                                    if (d4 != null) {
                                        // Labels are prefixed with the point number. A blank
                                        // meeting-point name falls back to the plan's display
                                        // name.
                                        StringBuilder sb = new StringBuilder("1 · ");
                                        String str = familyPlan2.meet1;
                                        if (StringsKt.isBlank(str)) {
                                            str = displayName;
                                        }
                                        sb.append(str);
                                        arrayList2.add(new Triple(d3, d4, sb.toString()));
                                    }
                                }
                                Double d5 = familyPlan2.meet2Lat;
                                if (d5 != null) {
                                    Double d6 = familyPlan2.meet2Lon;
                                    if (d6 != null) {
                                        StringBuilder sb2 = new StringBuilder("2 · ");
                                        String str2 = familyPlan2.meet2;
                                        if (StringsKt.isBlank(str2)) {
                                            str2 = displayName;
                                        }
                                        sb2.append(str2);
                                        arrayList2.add(new Triple(d5, d6, sb2.toString()));
                                    }
                                }
                            }
                            HashSet hashSet = new HashSet();
                            ArrayList arrayList3 = new ArrayList();
                            Iterator it = arrayList2.iterator();
                            while (it.hasNext()) {
                                Triple markerPoint = (Triple) it.next();
                                // Points are de-duplicated on coordinates rounded to 4 decimals.
                                // Locale.ROOT keeps '.' as the separator. For example, 45.12341
                                // and 45.12344 both map to "45.1234", so only the first one is
                                // kept.
                                if (hashSet.add(String.format(Locale.ROOT, "%.4f,%.4f", markerPoint.getFirst(), markerPoint.getSecond()))) {
                                    arrayList3.add(markerPoint);
                                }
                            }
                            // The map receives the region file's name, the centre latitude and
                            // longitude, and the marker list.
                            Intent putExtra = new Intent(familyActivity, MapActivity.class).putExtra("file", name);
                            Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                            Intent putExtra2 = putExtra.putExtra("lat", doubleValue).putExtra("lon", doubleValue2);
                            ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList3, 10));
                            Iterator it2 = arrayList3.iterator();
                            while (it2.hasNext()) {
                                Triple markerPoint2 = (Triple) it2.next();
                                // Each marker is encoded as "lat|lon|label", for example
                                // "45.5|7.25|1 · Home".
                                arrayList4.add(((Double) markerPoint2.getFirst()).doubleValue() + "|" + ((Double) markerPoint2.getSecond()).doubleValue() + "|" + markerPoint2.getThird());
                            }
                            Intent putStringArrayListExtra = putExtra2.putStringArrayListExtra("marks", new ArrayList<>(arrayList4));
                            Intrinsics.checkNotNullExpressionValue(putStringArrayListExtra, "putStringArrayListExtra(...)");
                            familyActivity.startActivity(putStringArrayListExtra);
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                View view3 = (View) obj;
                Intrinsics.checkNotNullParameter(view3, "it");
                // The confirm dialog's message names the entry. The remove button passes the entry
                // to FamilyDialogClickListener in mode 0, and cancel only closes the dialog.
                new AlertDialog.Builder(familyActivity).setMessage(familyActivity.getString(R.string.family_remove_confirm, familyActivity.displayName(familyPlan))).setPositiveButton(R.string.family_remove, new FamilyDialogClickListener(familyActivity, familyPlan, 0)).setNegativeButton(R.string.cancel, null).show();
                return Unit.INSTANCE;
        }
    }
}
