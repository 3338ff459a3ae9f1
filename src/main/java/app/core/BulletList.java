/*
 * Block holding the items of an unnumbered list; equality and hash both come from the item list
 * alone, so they follow the list's element order.
 */
package app.core;

import java.util.List;
import java.util.Objects;

/** Unnummerierte Aufzaehlung. */
public final class BulletList extends Block {
    public final List items;

    public BulletList(List items) {
        this.items = items;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BulletList)) {
            return false;
        }
        BulletList o = (BulletList) other;
        if (!Objects.equals(this.items, o.items)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.items.hashCode();
    }

    public final String toString() {
        return "BulletList(items=" + this.items + ")";
    }
}
