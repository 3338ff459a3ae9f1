/*
 * Block wrapping a list of checklist items, compared and hashed by that list alone; equals
 * dereferences this instance's list directly, so items must be set.
 */
package app.core;

import java.util.ArrayList;

public final class Checklist extends Block {
    public final ArrayList items;

    public Checklist(ArrayList items) {
        this.items = items;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Checklist) {
                Checklist o = (Checklist) other;
                if (this.items.equals(o.items)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.items.hashCode();
    }

    public final String toString() {
        return "Checklist(items=" + this.items + ")";
    }
}
