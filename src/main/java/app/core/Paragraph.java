/*
 * Block wrapping a paragraph's text list; two paragraphs are equal exactly when their lists are
 * equal element by element, and hashCode returns the list's hash.
 */
package app.core;

import java.util.ArrayList;

public final class Paragraph extends Block {
    public final ArrayList text;

    public Paragraph(ArrayList text) {
        this.text = text;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Paragraph) {
                Paragraph o = (Paragraph) other;
                if (this.text.equals(o.text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.text.hashCode();
    }

    public final String toString() {
        return "Paragraph(text=" + this.text + ")";
    }
}
