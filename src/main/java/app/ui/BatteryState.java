/*
 * Immutable pair of a battery percentage and a charging flag, with value equality over both
 * fields.
 */
package app.ui;

public final class BatteryState {
    public final int percent;
    public final boolean charging;

    public BatteryState(int percent, boolean charging) {
        this.percent  = percent;
        this.charging = charging;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BatteryState)) {
            return false;
        }
        BatteryState other = (BatteryState) o;
        if (percent != other.percent) {
            return false;
        }
        return charging == other.charging;
    }

    @Override
    public final int hashCode() {
        // Uses the Boolean.hashCode constants; for example, 50% and charging gives 50*31+1231 =
        // 2781.
        return percent * 31 + (charging ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "State(percent=" + percent + ", charging=" + charging + ")";
    }
}
