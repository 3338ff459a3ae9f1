/*
 * Block wrapping warning text as a list; equals and hashCode delegate to that list, but a warning
 * and a note with the same text stay unequal because each checks its own class.
 */
package app.core;

import java.util.ArrayList;

/**
 * Warnhinweis.
 */
public final class Warning extends Block {
    public final ArrayList text;

    public Warning(ArrayList text) {
        this.text = text;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Warning) {
                Warning o = (Warning) other;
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
        return "Warning(text=" + this.text + ")";
    }
}
