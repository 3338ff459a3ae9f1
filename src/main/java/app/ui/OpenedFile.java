package app.ui;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.core.ZimFile;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one opened wiki file: its URI, parsed source, display name and file descriptor.
 */
public final class OpenedFile {
    public final Uri uri;
    public final ZimFile source;
    public final String displayName;
    public final ParcelFileDescriptor descriptor;

    public OpenedFile(Uri uri, ZimFile zimFile, String string2, ParcelFileDescriptor parcelFileDescriptor) {
        this.uri = uri;
        this.source = zimFile;
        this.displayName = string2;
        this.descriptor = parcelFileDescriptor;
    }

    /**
     * This string form is what gets compared with and stored in the "uris" preference list.
     */
    public final String getUriString() {
        String string2 = this.uri.toString();
        Intrinsics.checkNotNullExpressionValue(string2, "toString(...)");
        return string2;
    }
}
