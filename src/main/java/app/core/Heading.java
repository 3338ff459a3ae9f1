/*
 * Block pairing a heading level with its text list; two headings are equal only when both level
 * and text match.
 */
package app.core;

import java.util.ArrayList;

/**
 * Ueberschrift mit Ebene und Text.
 */
public final class Heading extends Block {
    public final int level;
    public final ArrayList text;

    public Heading(int level, ArrayList text) {
        this.level = level;
        this.text = text;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Heading) {
                Heading o = (Heading) other;
                if (this.level == o.level && this.text.equals(o.text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The level is weighted by 31; e.g. level 2 with an empty text list gives 1 + 62 = 63.
        return this.text.hashCode() + (this.level * 31);
    }

    public final String toString() {
        return "Heading(level=" + this.level + ", text=" + this.text + ")";
    }
}
