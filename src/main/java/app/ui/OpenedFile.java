/*
 * Holds an opened wiki book: its uri, the ZimFile read from it, a display name and the file
 * descriptor. getUriString gives the uri as text, which MainThreadTask uses as the entry stored in
 * and compared against the remembered wiki uri list.
 */
package app.ui;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.core.ZimFile;
import kotlin.jvm.internal.Intrinsics;

public final class OpenedFile {
    public final Uri uri;
    public final ZimFile source;
    public final String displayName;
    public final ParcelFileDescriptor descriptor;

    public OpenedFile(Uri uri, ZimFile zimFile, String displayName, ParcelFileDescriptor parcelFileDescriptor) {
        this.uri = uri;
        this.source = zimFile;
        this.displayName = displayName;
        this.descriptor = parcelFileDescriptor;
    }

    public final String getUriString() {
        String uriString = this.uri.toString();
        Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
        return uriString;
    }
}
