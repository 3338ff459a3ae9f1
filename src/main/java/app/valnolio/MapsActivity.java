/*
 * Lists the map files found in storage. Each file gets a tile to open it and a tile to delete it;
 * below them come a status line and download and add buttons. onCreate builds the scrolling
 * container and the hidden status view, then calls refreshList, which clears the list and rebuilds
 * it from storage, so it can be called again after files change. onActivityResult takes a picked
 * URI for request code 7, shows progress, keeps the screen on and hands the URI to a
 * MainThreadTask on a new thread.
 */
package app.valnolio;

import app.valnolio.support.AppUtils;

import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.MainThreadTask;
import app.ui.MapItemClickListener;
import app.ui.MapRegion;
import app.ui.MapsToolbarListener;
import app.ui.UiHelper;
import app.ui.ViewUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public final class MapsActivity extends BaseActivity {
   /**
    * Must be assigned before refreshList runs; onCreate sets it first.
    */
   public LinearLayout listLayout;
   /**
    * Created once and re-added on every refresh rather than rebuilt, so its text and visibility
    * survive a refresh.
    */
   public TextView statusView;

   public final void refreshList() {
      // This also detaches statusView, which is what allows it to be added again further down
      // without a second-parent error.
      this.listLayout.removeAllViews();
      ArrayList<MapRegion> regions = AppUtils.findMbtilesFiles(this);
      LinearLayout list = this.listLayout;
      UiHelper ui = UiHelper.instance;
      TextView intro = UiHelper.createStyledText(ui, this, 18.0F, R.color.text_dim, 8);
      intro.setText(this.getString(regions.isEmpty() ? R.string.maps_empty : R.string.maps_intro));
      intro.setPadding(0, UiHelper.toPixels(intro.getContext(), 4), 0, ViewUtils.dpToPixels(intro, "getContext(...)", 12));
      intro.setLineSpacing(0.0F, 1.15F);
      list.addView(intro, UiHelper.matchWidthParams());

      for (MapRegion region : regions) {
         LinearLayout row = new LinearLayout(this);
         row.setOrientation(LinearLayout.HORIZONTAL);
         row.setBaselineAligned(false);
         // Sizes are decimal megabytes rounded by %.0f: 2,600,000 bytes gives 2.6, shown as "3
         // MB". Locale.ROOT keeps the digits and separators the same whatever the device locale.
         String size = String.format(Locale.ROOT, "%.0f MB", region.file.length() / 1E06);
         // The open tile takes the spare width through weight 1. The open and delete tiles use the
         // same listener class and differ only in its last argument.
         row.addView(ui.createTile(this, region.title + "\n" + size, new MapItemClickListener(this, region, 0)),
               new LinearLayout.LayoutParams(0, UiHelper.toPixels(this, 76), 1.0F));
         String deleteText = this.getString(R.string.maps_delete);
         row.addView(ui.createTile(this, deleteText, new MapItemClickListener(this, region, 1)), UiHelper.marginParams(this, 4));
         LinearLayout.LayoutParams rowParams = UiHelper.matchWidthParams();
         rowParams.topMargin = UiHelper.toPixels(this, 8);
         this.listLayout.addView(row, rowParams);
      }

      LinearLayout.LayoutParams statusParams = UiHelper.matchWidthParams();
      statusParams.topMargin = UiHelper.toPixels(this, 12);
      this.listLayout.addView(this.statusView, statusParams);
      String downloadText = this.getString(R.string.maps_download);
      TextView download = ui.createTile(this, downloadText, new MapsToolbarListener(this, 0));
      LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(this, 72));
      downloadParams.topMargin = UiHelper.toPixels(this, 16);
      this.listLayout.addView(download, downloadParams);
      String addText = this.getString(R.string.maps_add);
      TextView add = ui.createTile(this, addText, new MapsToolbarListener(this, 1));
      LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(this, 72));
      addParams.topMargin = UiHelper.toPixels(this, 16);
      this.listLayout.addView(add, addParams);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (data != null) {
         Uri uri = data.getData();
         // Only request code 7 with resultCode -1 (RESULT_OK) and a non-null URI is handled; any
         // other result is ignored.
         if (uri != null && requestCode == 7 && resultCode == -1) {
            // 0 is View.VISIBLE; onCreate hid the status view with 8 (GONE).
            this.statusView.setVisibility(0);
            this.statusView.setText(this.getString(R.string.maps_copying, 0));
            // keep the screen on while the file is copied
            this.getWindow().addFlags(128);
            // The copy runs off the UI thread, so the activity stays responsive while the status
            // line shows progress.
            new Thread(new MainThreadTask(this, uri, 3)).start();
         }
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      String title = this.getString(R.string.tool_maps);
      layout.addView(UiHelper.createHeader(this, title, new ActivityFinisher(10, this)));
      LinearLayout list = new LinearLayout(this);
      list.setOrientation(LinearLayout.VERTICAL);
      int sidePadding = UiHelper.toPixels(list.getContext(), 12);
      list.setPadding(sidePadding, 0, sidePadding, UiHelper.toPixels(list.getContext(), 32));
      this.listLayout = list;
      TextView status = UiHelper.createTextView(this, 18.0F, R.color.accent, true);
      status.setVisibility(8);
      this.statusView = status;
      ScrollView scroll = new ScrollView(this);
      UiHelper.disableOverScroll(scroll);
      scroll.addView(this.listLayout);
      layout.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
      this.setContentView(layout);
      this.refreshList();
   }
}
