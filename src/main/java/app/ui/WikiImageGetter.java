/*
 * Supplies drawables for the images in rendered article HTML. Each image source is resolved
 * against the current entry name, its bytes are read from the opened ZIM archive, and it is
 * decoded with a power-of-two sample size. It returns null, which leaves that image without a
 * drawable, when images are disabled, the URL or entry does not resolve, the bytes are empty,
 * decoding fails, or anything throws.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import app.core.HtmlCleaner;
import app.core.Item;
import app.core.ZimFile;
import app.valnolio.WikiArticleActivity;

/** Loads images for rendered Wikipedia articles from the opened ZIM file, scaled to the page width. */
public final class WikiImageGetter implements Html.ImageGetter {
    public final boolean loadImages;
    public final WikiArticleActivity activity;
    public final OpenedFile article;
    public final String zimName;
    public final int maxWidth;

    public WikiImageGetter(int pageMaxWidth, OpenedFile selectedArchive, WikiArticleActivity owner, String entryName, boolean imagesEnabled) {
        this.loadImages = imagesEnabled;
        this.activity = owner;
        this.article = selectedArchive;
        this.zimName = entryName;
        this.maxWidth = pageMaxWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        String entry = zimName;
        // Checked first so that, with images disabled, the archive is never touched.
        if (!loadImages) return null;
        ZimFile zimFile = article.source;
        Context context = activity;
        int maxWidth = this.maxWidth;
        try {
            String url = HtmlCleaner.resolveUrl(entry, source);
            Item newItem = url != null ? WikiArticleActivity.parseEntry(zimFile, url) : null;
            byte[] encoded = newItem != null ? zimFile.readArticleContent(newItem) : null;
            if (encoded == null || encoded.length == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the image size into options without allocating any
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(encoded, 0, encoded.length, options);
            int size = 1;
            // Doubles the sample size while the halved width still reaches the page width.
            while (true) {
                // Example: with outWidth 3000 and maxWidth 800, 3000/2 = 1500 is not below 800, so
                // size becomes 2. Then 3000/4 = 750 is below 800, so the image is decoded at
                // sample 2, about 1500 wide.
                if (options.outWidth / (size * 2) < maxWidth) {
                    options = new BitmapFactory.Options();
                    options.inSampleSize = size;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(encoded, 0, encoded.length, options);
                    if (bitmap == null) return null;
                    Drawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    // The image is shown at up to twice the decoded width but never wider than
                    // maxWidth, and the height keeps the aspect ratio in integer math. For
                    // example, 1500×1000 with maxWidth 800 gives 800×533, and 100×50 gives
                    // 200×100.
                    int width = Math.min(maxWidth, bitmap.getWidth() * 2);
                    bitmapDrawable.setBounds(0, 0, width, bitmap.getHeight() * width / bitmap.getWidth());
                    return bitmapDrawable;
                } else {
                    size = size * 2;
                }
            }
        } catch (Throwable error) {
            return null;
        }
    }
}
