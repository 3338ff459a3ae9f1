/*
 * Block for a numbered list, shaped like the unnumbered one: equality via Objects.equals on the
 * item lists and the hash taken from the item list; no numbering is stored.
 */
package app.core;

import java.util.List;
import java.util.Objects;

/** Nummerierte Aufzaehlung. */
public final class NumberedList extends Block {
    public final List items;

    public NumberedList(List items) {
        this.items = items;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NumberedList)) {
            return false;
        }
        NumberedList o = (NumberedList) other;
        if (!Objects.equals(this.items, o.items)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.items.hashCode();
    }

    public final String toString() {
        return "NumberedList(items=" + this.items + ")";
    }
}
