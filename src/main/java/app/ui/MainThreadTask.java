/*
 * Runnable whose taskType picks the step to run; several steps come in pairs in which the first
 * computes a result and posts a new MainThreadTask carrying it. Type 0 decodes a QR code from a
 * cached photo and posts type 1, which imports the text or reports failure. Type 3 imports a map
 * and posts type 4 to show its status, and type 5 opens and records a wiki file and posts type 6.
 * Type 2 hands wiki search hits to a UiTask, and the default type shows an article. The payload's
 * type depends on taskType, and several follow-ups skip their view work once the activity is
 * finishing.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import app.valnolio.FamilyActivity;
import app.valnolio.MainActivity;
import app.valnolio.MapsActivity;
import app.valnolio.R;
import app.valnolio.WikiActivity;
import app.valnolio.WikiArticleActivity;
import app.valnolio.support.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

public final class MainThreadTask implements Runnable {
    public final BaseActivity context;
    public final Object payload;
    public final int taskType;

    public MainThreadTask(BaseActivity baseActivity, Object object, int n) {
        this.taskType = n;
        this.context = baseActivity;
        this.payload = object;
    }

    @Override
    public final void run() {
        Object result = null;
        switch (this.taskType) {
            case 0: {
                // decode a QR code from the captured photo, falling back to the preview bitmap
                FamilyActivity familyActivity = (FamilyActivity) this.context;
                // The photo is expected at this fixed cache path and is deleted after decoding,
                // whatever the outcome.
                File file = new File(familyActivity.getCacheDir(), "qr-foto.jpg");
                String decoded;
                decode: {
                    if (file.isFile() && file.length() != 0L) {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        // A bounds-only decode reads the image dimensions without allocating
                        // pixels.
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), bounds);
                        int longest = Math.max(bounds.outWidth, bounds.outHeight);
                        // A non-positive size means the file could not be read as an image, so
                        // decoding falls through to the preview fallback.
                        if (longest > 0) {
                            // The 1200 target is tried first and the 2000 target second, so the
                            // retry uses the same or less downsampling and more detail.
                            int[] targets = {1200, 2000};
                            for (int n = 0; n < 2; n++) {
                                int target = targets[n];
                                // largest power-of-two sample size that keeps the long side at the target or above
                                int sampleSize = 1;
                                while (true) {
                                    int next = sampleSize * 2;
                                    if (longest / next < target) {
                                        break;
                                    }
                                    sampleSize = next;
                                }
                                Bitmap bitmap = null;
                                try {
                                    String path = file.getPath();
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = sampleSize;
                                    bitmap = BitmapFactory.decodeFile(path, options);
                                } catch (OutOfMemoryError outOfMemoryError) {
                                    // try the next size
                                }
                                if (bitmap != null) {
                                    decoded = AppUtils.decodeQrCode(bitmap);
                                    // The bitmap is recycled before the next attempt so two full
                                    // decodes are not held at once.
                                    bitmap.recycle();
                                    if (decoded != null) {
                                        break decode;
                                    }
                                    // A full-resolution decode has already failed, and a larger
                                    // target cannot lower the sample size, so there is no point in
                                    // another pass.
                                    if (sampleSize == 1) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when the file is missing, empty or unreadable, or when every pass
                    // fails; a successful decode skips this through the labeled break.
                    decoded = null;
                }
                if (decoded == null) {
                    // The fallback preview bitmap may be null, and then the result stays null and
                    // the failure message is shown.
                    Bitmap preview = (Bitmap) this.payload;
                    if (preview != null) {
                        result = AppUtils.decodeQrCode(preview);
                    }
                } else {
                    result = decoded;
                }
                new File(familyActivity.getCacheDir(), "qr-foto.jpg").delete();
                // The decoded text, or null, goes to the UI thread as type 1.
                familyActivity.runOnUiThread(new MainThreadTask(familyActivity, result, 1));
                return;
            }
            case 1: {
                FamilyActivity familyActivity = (FamilyActivity) this.context;
                // The activity may be gone by the time the result arrives; then no dialog or
                // import is started.
                if (!familyActivity.isFinishing() && !familyActivity.isDestroyed()) {
                    String scanned = (String) this.payload;
                    if (scanned == null) {
                        new AlertDialog.Builder(familyActivity).setMessage(R.string.family_scan_failed)
                                .setPositiveButton(android.R.string.ok, null).show();
                    } else {
                        familyActivity.importFromLink(scanned);
                    }
                }
                return;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) this.context;
                String query = (String) this.payload;
                List hits;
                try {
                    // At most 10 hits are requested; any failure gives an empty list, so the UI
                    // still gets an answer.
                    hits = WikiLibrary.INSTANCE.search(mainActivity, query, 10);
                } catch (Exception exception) {
                    hits = EmptyList.INSTANCE;
                }
                // The query is posted back with its hits so the UiTask can match them to the
                // search.
                mainActivity.handler.post(new UiTask(mainActivity, query, hits, 1));
                return;
            }
            case 3: {
                MapsActivity mapsActivity = (MapsActivity) this.context;
                Uri uri = (Uri) this.payload;
                // A fresh counter is handed, with the activity, to the ClickAction that importMap
                // receives as its callback.
                Ref.LongRef progress = new Ref.LongRef();
                try {
                    result = AppUtils.importMap(mapsActivity, uri, new ClickAction(progress, mapsActivity, 2));
                } catch (Exception exception) {
                    // reported as invalid below
                }
                mapsActivity.runOnUiThread(new MainThreadTask(mapsActivity, result, 4));
                return;
            }
            case 4: {
                MapsActivity mapsActivity = (MapsActivity) this.context;
                // The keep-screen-on flag is cleared before the finishing check, so it is released
                // even if the activity is closing.
                mapsActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (!mapsActivity.isFinishing() && !mapsActivity.isDestroyed()) {
                    mapsActivity.refreshList();
                    View status = mapsActivity.statusView;
                    if (status == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setVisibility(View.VISIBLE);
                    TextView statusText = mapsActivity.statusView;
                    if (statusText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    // A non-null MapRegion produces the added message with its title; null
                    // produces the invalid message.
                    MapRegion region = (MapRegion) this.payload;
                    statusText.setText(region != null ? mapsActivity.getString(R.string.maps_added, region.title)
                            : mapsActivity.getString(R.string.maps_invalid));
                }
                return;
            }
            case 5: {
                // open the picked wiki file and remember its uri
                WikiActivity wikiActivity = (WikiActivity) this.context;
                Uri uri = (Uri) this.payload;
                WikiLibrary library = WikiLibrary.INSTANCE;
                // Holding the WikiLibrary lock keeps the opening and the read-modify-write of the
                // stored uri list from interleaving with other code that locks the same object.
                synchronized (library) {
                    try {
                        // A failure to keep the permission is ignored, and the file is still
                        // opened.
                        wikiActivity.getContentResolver().takePersistableUriPermission(uri, 1);
                    } catch (Exception exception) {
                        // permission may not be persistable
                    }
                    String uriString = uri.toString();
                    Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
                    // A null book means the file could not be used; result stays null and the
                    // invalid message follows.
                    OpenedFile opened = library.getBook(wikiActivity, uriString);
                    if (opened != null) {
                        ArrayList uris = WikiLibrary.readBookUris(wikiActivity);
                        // A uri is appended only when it is absent, so it cannot appear twice; the
                        // list is stored as one newline-joined string under "uris", with no
                        // truncation because the limit is -1.
                        if (!uris.contains(opened.getUriString())) {
                            ArrayList updated = (ArrayList) CollectionsKt.plus(uris, opened.getUriString());
                            wikiActivity.getSharedPreferences("wiki", 0).edit()
                                    .putString("uris", CollectionsKt.joinToString(updated, "\n", "", "", -1, "...", null)).apply();
                        }
                        result = opened;
                    }
                }
                // Posted even when result is null so the UI always reports an outcome.
                wikiActivity.mainHandler.post(new MainThreadTask(wikiActivity, result, 6));
                return;
            }
            case 6: {
                WikiActivity wikiActivity = (WikiActivity) this.context;
                // Unlike the other follow-ups, only isFinishing is checked here.
                if (!wikiActivity.isFinishing()) {
                    OpenedFile opened = (OpenedFile) this.payload;
                    wikiActivity.showResults(opened != null ? wikiActivity.getString(R.string.wiki_added, opened.displayName)
                            : wikiActivity.getString(R.string.wiki_invalid));
                }
                return;
            }
            default: {
                WikiArticleActivity articleActivity = (WikiArticleActivity) this.context;
                if (!articleActivity.isFinishing()) {
                    // The payload pairs a title with a body; null means the article was not found,
                    // so the body shows the not-found text and the title is cleared.
                    Pair article = (Pair) this.payload;
                    if (article == null) {
                        TextView body = articleActivity.bodyView;
                        if (body == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("body");
                            throw null;
                        }
                        body.setText(articleActivity.getString(R.string.wiki_not_found));
                        TextView title = articleActivity.titleView;
                        if (title == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("title");
                            throw null;
                        }
                        title.setText("");
                    } else {
                        TextView title = articleActivity.titleView;
                        if (title == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("title");
                            throw null;
                        }
                        title.setText((CharSequence) article.getFirst());
                        TextView body = articleActivity.bodyView;
                        if (body == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("body");
                            throw null;
                        }
                        body.setText((CharSequence) article.getSecond());
                        ScrollView scroll = articleActivity.scrollView;
                        if (scroll == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scroll");
                            throw null;
                        }
                        // Scrolls to the top so a newly shown article starts at its beginning.
                        scroll.scrollTo(0, 0);
                    }
                }
                return;
            }
        }
    }
}
