/*
 * Exposes one JPEG, stored under a fixed name in the app's cache directory, to other apps through
 * a content URI. openFile opens that file in the mode the caller requests, and query reports its
 * display name and byte size. Changes are not supported: delete and update return 0 and insert
 * returns null.
 */
package app.valnolio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public final class PhotoProvider extends ContentProvider {
   /**
    * The last path segment of this URI must equal the name that openFile checks.
    */
   public static final Uri CONTENT_URI = Uri.parse("content://app.valnolio.foto/qr-foto.jpg");

   @Override
   public final int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
   }

   @Override
   public final String getType(Uri uri) {
      return "image/jpeg";
   }

   @Override
   public final Uri insert(Uri uri, ContentValues values) {
      return null;
   }

   @Override
   public final boolean onCreate() {
      return true;
   }

   @Override
   public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Only that exact last path segment is served; any other URI fails as if the file were
      // missing.
      if (!"qr-foto.jpg".equals(uri.getLastPathSegment())) {
         throw new FileNotFoundException(uri.toString());
      } else {
         Context context = this.getContext();
         File cacheDir = context.getCacheDir();
         File photo = new File(cacheDir, "qr-foto.jpg");
         // The caller's mode string goes through parseMode, so a write mode opens the cache file
         // for writing too.
         return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.parseMode(mode));
      }
   }

   @Override
   public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      String[] columns = new String[]{"_display_name", "_size"};
      MatrixCursor cursor = new MatrixCursor(columns);
      Context context = this.getContext();
      File cacheDir = context.getCacheDir();
      File photo = new File(cacheDir, "qr-foto.jpg");
      // Projection and selection are ignored and exactly one row is returned; File.length gives 0
      // if the photo does not exist yet.
      cursor.addRow(new Object[]{"qr-foto.jpg", photo.length()});
      return cursor;
   }

   @Override
   public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
   }
}
