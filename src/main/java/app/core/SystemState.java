/*
 * Immutable value holding a boot time, an uptime, a whole-number percent and a rate, compared by
 * value: equals and hashCode use all four fields.
 */
package app.core;

public final class SystemState {
    public final long bootTime;
    public final long uptime;
    public final int percent;
    public final double rate;

    public SystemState(long bootTime, long uptime, int percent, double rate) {
        this.bootTime = bootTime;
        this.uptime = uptime;
        this.percent = percent;
        this.rate = rate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemState)) {
            return false;
        }
        SystemState other = (SystemState) obj;
        // Rate is compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // matching Double.hashCode below.
        return this.bootTime == other.bootTime && this.uptime == other.uptime && this.percent == other.percent && Double.compare(this.rate, other.rate) == 0;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination over the same four fields that equals compares.
        return ((Long.hashCode(this.bootTime) * 31 + Long.hashCode(this.uptime)) * 31 + this.percent) * 31 + Double.hashCode(this.rate);
    }

    @Override
    public final String toString() {
        return "State(bootTime=" + this.bootTime + "" + this.uptime + ", percent=" + this.percent + ", rate=" + this.rate + ")";
    }
}
