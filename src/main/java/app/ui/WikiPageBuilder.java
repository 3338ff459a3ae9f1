/*
 * Rebuilds the archive home screen inside the activity's content layout. Each run clears the
 * layout, shows an optional status line, and then shows either an empty-state text or one row per
 * opened archive, followed by an images toggle tile. The rows carry a label tile with the name and
 * size and a remove tile. Below that, a download offer chosen from sizeBytes is shown, then
 * download and add tiles, how-to text and the licence. Nothing is built while the activity is
 * finishing or a search query is present.
 */
package app.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.valnolio.R;
import app.valnolio.WikiActivity;

import java.util.ArrayList;

/** Builds the Wikipedia home screen and empty states. */
public final class WikiPageBuilder implements Runnable {
    public final WikiActivity activity;
    public final ArrayList<OpenedFile> results;
    /**
     * Decides which download tier is offered, read in decimal gigabytes.
     */
    public final long sizeBytes;
    public final String statusMessage;

    /** Captures everything needed to build the Wikipedia home screen. */
    public WikiPageBuilder(WikiActivity activity, ArrayList<OpenedFile> results, long sizeBytes, String statusMessage) {
        this.activity = activity;
        this.results = results;
        this.sizeBytes = sizeBytes;
        this.statusMessage = statusMessage;
    }

    @Override
    public void run() {
        WikiActivity activity = this.activity;
        // A non-empty query means search results occupy contentLayout, and clearing it here would
        // replace them.
        if (activity.isFinishing() || activity.currentQuery.length() != 0) return;

        // Clearing first also detaches the reused status view, so adding it again below does not
        // fail because it already has a parent.
        activity.contentLayout.removeAllViews();
        // With no archives there is nothing to search, so the field is hidden.
        activity.searchField.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        if (statusMessage != null) {
            activity.status.setText(statusMessage);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the status line spans the width and
            // wraps its height.
            LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
            statusParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    activity.getResources().getDisplayMetrics());
            activity.contentLayout.addView(activity.status, statusParams);
        }

        UiHelper helper = UiHelper.instance;
        if (results.isEmpty()) {
            activity.contentLayout.addView(activity.createBodyText(activity.getString(R.string.wiki_empty)));
        } else {
            activity.contentLayout.addView(activity.createBodyText(activity.getString(R.string.wiki_intro)));
            for (final OpenedFile file : results) {
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setBaselineAligned(false);
                // The size uses decimal units taken from the file descriptor. For example,
                // 4,400,000,000 bytes passes 4.4 to formatSizeGb.
                TextView label = helper.createTile(activity,
                        file.displayName + "\n" + WikiActivity.formatSizeGb(file.descriptor.getStatSize() / 1_000_000_000.0),
                        new WikiRowAction(activity, file, 0));
                int pad = UiHelper.toPixels(label.getContext(), 12);
                label.setPadding(pad, pad, pad, pad);
                // Zero width with weight 1 lets the label fill whatever width the remove tile
                // leaves.
                row.addView(label, new LinearLayout.LayoutParams(0, -2, 1.0F));
                row.addView(helper.createTile(activity, activity.getString(R.string.wiki_remove),
                                        new WikiRowAction(activity, file, 1)),
                        UiHelper.marginParams(activity, 4));
                LinearLayout.LayoutParams rowParams = UiHelper.matchWidthParams();
                rowParams.topMargin = UiHelper.toPixels(activity, 8);
                activity.contentLayout.addView(row, rowParams);
            }
            // The label is read at build time, so it shows the setting current when the screen was
            // last rebuilt.
            String imageState = activity.getString(WikiLibrary.imagesEnabled(activity)
                            ? R.string.wiki_images_on : R.string.wiki_images_off);
            TextView images = helper.createTile(activity, imageState,
                    new WikiOptionAction(activity, 0));
            LinearLayout.LayoutParams imageParams =
                    new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(activity, 64));
            imageParams.topMargin = UiHelper.toPixels(activity, 16);
            activity.contentLayout.addView(images, imageParams);
        }

        double gigabytes = sizeBytes / 1_000_000_000.0;
        // Tiers start at 60, 22, 7 and 1 GB, with the smallest offer below 1. For example,
        // 30,000,000,000 bytes is 30.0 GB, which reaches 22 but not 60, so the second tier
        // applies. The second argument is later shown through formatSizeGb as the offer's size.
        SearchHit offer = gigabytes >= 60
                ? new SearchHit("wikipedia_de_all_maxi_2026-10.zim", 45.0, R.string.wiki_offer_maxi)
                : gigabytes >= 22
                ? new SearchHit("wikipedia_de_all_nopic_2026-10.zim", 17.0, R.string.wiki_offer_nopic)
                : gigabytes >= 7
                ? new SearchHit("wikipedia_de_all_mini_2026-10.zim", 4.4, R.string.wiki_offer_mini)
                : gigabytes >= 1
                ? new SearchHit("wikipedia_de_medicine_maxi_2026-10.zim", 0.4, R.string.wiki_offer_medicine)
                : new SearchHit("wikipedia_de_medicine_nopic_2026-10.zim", 0.16, R.string.wiki_offer_medicine_nopic);
        TextView offerTitle = UiHelper.createTextView(activity, 20.0F, R.color.accent, true);
        offerTitle.setText(activity.getString(R.string.wiki_get_title));
        offerTitle.setPadding(0, UiHelper.toPixels(offerTitle.getContext(), 24), 0, ViewUtils.dpToPixels(offerTitle, "getContext(...)", 4));
        activity.contentLayout.addView(offerTitle);
        // The recommendation text receives, in order, the formatted gigabytes from sizeBytes, the
        // offer's string resource, and the offer's size.
        activity.contentLayout.addView(activity.createBodyText(activity.getString(R.string.wiki_recommend,
                WikiActivity.formatSizeGb(gigabytes), activity.getString(offer.rank),
                WikiActivity.formatSizeGb(offer.score))));
        LinearLayout.LayoutParams downloadParams =
                new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(activity, 72));
        downloadParams.topMargin = UiHelper.toPixels(activity, 8);
        activity.contentLayout.addView(
                helper.createTile(activity, activity.getString(R.string.wiki_download),
                        new BrowserOpenAction(activity, offer, sizeBytes)),
                downloadParams
        );
        LinearLayout.LayoutParams addParams =
                new LinearLayout.LayoutParams(-1, UiHelper.scaledPixels(activity, 72));
        addParams.topMargin = UiHelper.toPixels(activity, 8);
        activity.contentLayout.addView(
                helper.createTile(activity, activity.getString(R.string.wiki_add),
                        new WikiOptionAction(activity, 1)),
                addParams
        );
        TextView steps = activity.createBodyText(activity.getString(R.string.wiki_howto));
        steps.setPadding(0, ViewUtils.dpToPixels(steps, "getContext(...)", 16), 0, 0);
        activity.contentLayout.addView(steps);
        // The licence note comes last in a smaller dim style, after the how-to text.
        TextView licence = UiHelper.createStyledText(helper, activity, 15.0F, R.color.text_dim, 8);
        licence.setText(activity.getString(R.string.wiki_licence));
        licence.setPadding(0, UiHelper.toPixels(licence.getContext(), 16), 0, 0);
        activity.contentLayout.addView(licence);
    }
}
