/*
 * Immutable value pairing a units count with an on flag, compared by both.
 */
package app.core;

public final class Step {
    public final boolean on;
    public final int units;

    /**
     * The constructor takes units first and on second, the reverse of the field and toString
     * order.
     */
    public Step(int units, boolean on) {
        this.on = on;
        this.units = units;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Step)) {
            return false;
        }
        Step other = (Step) obj;
        return this.on == other.on && this.units == other.units;
    }

    public final int hashCode() {
        return ((this.on ? 1231 : 1237) * 31) + this.units;
    }

    public final String toString() {
        return "Step(on=" + this.on + ", units=" + this.units + ")";
    }
}
