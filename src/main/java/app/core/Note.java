/*
 * Block wrapping note text as a list; equality and hash both come from that list, so notes with
 * equal text lists act as equal keys.
 */
package app.core;

import java.util.ArrayList;

public final class Note extends Block {
    public final ArrayList text;

    public Note(ArrayList text) {
        this.text = text;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Note) {
                Note o = (Note) other;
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
        return "Note(text=" + this.text + ")";
    }
}
