/*
 * Opens one map file and shows it in a MapView, with any other map regions whose bounds overlap it
 * added as overlays. The map file is named by the "file" intent extra. If the file's metadata
 * cannot be read, onCreate finishes the activity. Otherwise it stacks a header, an optional pick
 * hint, a map container with a credit label and an optional take button in a vertical layout. The
 * intent extras "marks", "lat" and "lon" supply markers and a starting centre. onDestroy shuts
 * down the map's loader thread through the mapView field that onCreate stores.
 */
package app.valnolio;

import app.valnolio.support.AppUtils;

import app.ui.ActionTask;
import app.ui.ActivityFinisher;
import app.ui.ArticleDatabase;
import app.ui.BaseActivity;
import app.ui.ClickAction;
import app.ui.MapRegion;
import app.ui.MapView;
import app.ui.UiHelper;
import app.ui.ViewUtils;
import app.ui.ViewportUpdater;
import app.ui.ZoomClickListener;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.MarkerPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.text.StringsKt;

public final class MapActivity extends BaseActivity {
   /**
    * Assigned only after the metadata has been read, so it stays null when onCreate finishes
    * early; onDestroy depends on that null check.
    */
   public MapView mapView;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String fileName = this.getIntent().getStringExtra("file");
      if (fileName == null) {
         // With an empty name each candidate resolves to the storage directory itself, which fails
         // isFile, so the fallback path below is used.
         fileName = "";
      }

      Iterable<File> storageDirs = AppUtils.getStorageDirs(this);
      // Capacity hint only: collectionSizeOrDefault returns the size for a Collection and 10 for
      // any other Iterable.
      ArrayList<File> candidates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(storageDirs, 10));
      for (File dir : storageDirs) {
         candidates.add(new File(dir, fileName));
      }

      // first candidate that exists as a regular file
      File found = null;
      for (File candidate : candidates) {
         if (candidate.isFile()) {
            found = candidate;
            break;
         }
      }

      // When no candidate exists, the same name is tried under the largest storage directory; a
      // null result from the metadata read means nothing usable was found there either.
      MapRegion region = AppUtils.readMbtilesMetadata(found != null ? found : new File(AppUtils.pickLargestStorageDir(this), fileName));
      if (region == null) {
         // Finishing here skips setContentView and leaves mapView null.
         this.finish();
      } else {
         boolean pick = this.getIntent().getBooleanExtra("pick", false);
         LinearLayout layout = new LinearLayout(this);
         layout.setOrientation(LinearLayout.VERTICAL);
         UiHelper ui = UiHelper.instance;
         TextView zoomOut = ui.createTile(this, "\u2212", new ZoomClickListener(this, 0));
         TextView zoomIn = ui.createTile(this, "+", new ZoomClickListener(this, 1));
         String title;
         if (pick) {
            title = this.getString(R.string.map_pick_title);
         } else {
            title = region.title;
         }

         layout.addView(UiHelper.createHeader(this, title, new ActivityFinisher(9, this), zoomOut, zoomIn));
         if (pick) {
            TextView hint = UiHelper.createStyledText(ui, this, 17.0F, R.color.text_dim, 8);
            hint.setText(this.getString(R.string.map_pick_hint));
            int hintPadding = UiHelper.toPixels(hint.getContext(), 12);
            hint.setPadding(hintPadding, 0, hintPadding, ViewUtils.dpToPixels(hint, "getContext(...)", 8));
            layout.addView(hint, UiHelper.matchWidthParams());
         }

         FrameLayout container = new FrameLayout(this);
         ArrayList<MapRegion> allRegions = AppUtils.findMbtilesFiles(this);
         // other regions whose bounds overlap this one
         ArrayList<MapRegion> overlapping = new ArrayList<>();
         for (MapRegion other : allRegions) {
            // Strict comparisons on both axes, so regions that only share an edge are left out:
            // with this region at lon 5..10, another at 10..15 fails 10 < 10. Comparing files
            // keeps the region from being overlaid on itself.
            if (!other.file.equals(region.file)
                  && (other.minLon < region.maxLon && other.maxLon > region.minLon
                  && other.minLat < region.maxLat && other.maxLat > region.minLat)) {
               overlapping.add(other);
            }
         }

         ArrayList<ArticleDatabase> overlays = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(overlapping, 10));
         for (MapRegion other : overlapping) {
            overlays.add(new ArticleDatabase(other));
         }

         MapView view = new MapView(this, new ArticleDatabase(region), overlays);
         view.setBackgroundColor(view.getContext().getResources().getColor(R.color.black));
         this.mapView = view;
         container.addView(view);
         // The crosshair appears only in pick mode, alongside the hint and the take button.
         view.setCrosshair(pick);
         ArrayList<String> markExtras = this.getIntent().getStringArrayListExtra("marks");
         Iterable markStrings = markExtras == null ? EmptyList.INSTANCE : markExtras;
         ArrayList<MarkerPoint> points = new ArrayList<>();
         // each mark is "lat|lon|label"
         for (String entry : (Iterable<String>) markStrings) {
            // A limit of 3 keeps any further '|' inside the label, so "48.1|11.5|A|B" gives the
            // label "A|B".
            List parts = StringsKt.split(entry, new char[]{'|'}, false, 3);
            String latText = (String) CollectionsKt.getOrNull(parts, 0);
            Double markLat;
            if (latText != null) {
               markLat = StringsKt.toDoubleOrNull(latText);
            } else {
               markLat = null;
            }

            String lonText = (String) CollectionsKt.getOrNull(parts, 1);
            Double markLon;
            if (lonText != null) {
               markLon = StringsKt.toDoubleOrNull(lonText);
            } else {
               markLon = null;
            }

            MarkerPoint point;
            // Entries whose latitude or longitude is missing or does not parse are dropped; a
            // missing label becomes an empty string.
            if (markLat != null && markLon != null) {
               String label = (String) CollectionsKt.getOrNull(parts, 2);
               point = new MarkerPoint(markLat, markLon, label == null ? "" : label);
            } else {
               point = null;
            }

            if (point != null) {
               points.add(point);
            }
         }

         view.setMarks(points);
         // NaN is the default for an absent extra, so the map is centred only when both lat and
         // lon were supplied.
         double centerLat = this.getIntent().getDoubleExtra("lat", Double.NaN);
         double centerLon = this.getIntent().getDoubleExtra("lon", Double.NaN);
         if (!Double.isNaN(centerLat) && !Double.isNaN(centerLon)) {
            // View.post queues the update on the view's message queue, so it runs after onCreate
            // has returned and the view has been attached.
            view.post(new ViewportUpdater(view, centerLat, centerLon));
         }

         TextView credit = UiHelper.createStyledText(ui, this, 13.0F, R.color.text_dim, 8);
         credit.setText(this.getString(R.string.maps_credit));
         credit.setBackgroundColor(-1442840576);
         int creditPadding = UiHelper.toPixels(credit.getContext(), 6);
         // Vertical padding is half the horizontal padding, using integer division: if toPixels
         // returns 18, the top and bottom get 9 each.
         int halfPadding = creditPadding / 2;
         credit.setPadding(creditPadding, halfPadding, creditPadding, halfPadding);
         // Added after the map, so the FrameLayout draws the credit on top of it.
         container.addView(credit, new FrameLayout.LayoutParams(-2, -2, 8388693));
         // Zero height with weight 1 lets the map container fill whatever height the header, hint
         // and take button leave.
         layout.addView(container, new LinearLayout.LayoutParams(-1, 0, 1.0F));
         if (pick) {
            String takeText = this.getString(R.string.map_pick_take);
            TextView take = ui.createTile(this, takeText, new ClickAction(view, this, 1));
            LinearLayout.LayoutParams takeParams = new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(this, 72));
            int margin = UiHelper.toPixels(this, 8);
            takeParams.setMargins(margin, margin, margin, margin);
            layout.addView(take, takeParams);
         }

         this.setContentView(layout);
      }
   }

   @Override
   public final void onDestroy() {
      MapView view = this.mapView;
      if (view != null) {
         // The cleanup task is posted before quitSafely, which still runs messages already in the
         // queue, so the task executes before the loader looper stops.
         view.loaderHandler.post(new ActionTask(3, view));
         view.loaderThread.quitSafely();
      }

      super.onDestroy();
   }
}
