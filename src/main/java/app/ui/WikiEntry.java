/*
 * Immutable record for a wiki search result; only path must be non-null, and
 * ResultItemClickListener opens the entry by its book and path.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class WikiEntry {
    public final String book;
    public final String description;
    public final String path;
    public final String title;

    public WikiEntry(String str, String str2, String str3, String str4) {
        Intrinsics.checkNotNullParameter(str2, "path");
        this.book = str;
        this.path = str2;
        this.title = str3;
        this.description = str4;
    }
}
