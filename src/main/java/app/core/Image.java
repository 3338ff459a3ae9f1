/*
 * Block naming an image file and its caption; equality compares both with Objects.equals, so null
 * fields match each other.
 */
package app.core;

import java.util.Objects;

/**
 * Bild mit Dateiname und Bildunterschrift.
 */
public final class Image extends Block {
    public final String file;
    public final String caption;

    public Image(String file, String caption) {
        this.file = file;
        this.caption = caption;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Image)) {
            return false;
        }
        Image o = (Image) other;
        if (!Objects.equals(this.file, o.file)) {
            return false;
        }
        if (!Objects.equals(this.caption, o.caption)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Caption hash plus 31 times file hash, so swapping the two strings usually changes the
        // result.
        return this.caption.hashCode() + (this.file.hashCode() * 31);
    }

    public final String toString() {
        return "Image(file=" + this.file + ", caption=" + this.caption + ")";
    }
}
