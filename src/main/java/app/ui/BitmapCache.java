/*
 * Least-recently-used bitmap cache keyed by long; maxSize counts entries.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<Long, Bitmap> {
  public BitmapCache(int maxSize) {
    super(maxSize);
  }
}
