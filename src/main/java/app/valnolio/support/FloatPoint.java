package app.valnolio.support;

public abstract class FloatPoint {
    public final float x;
    public final float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static float distance(FloatPoint first, FloatPoint second) {
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        return (float) Math.sqrt((dy * dy) + (dx * dx));
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof FloatPoint) {
            FloatPoint pointf = (FloatPoint) obj;
            if (this.x == pointf.x && this.y == pointf.y) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Float.floatToIntBits(this.y) + (Float.floatToIntBits(this.x) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "(" + this.x + "," + this.y + ")";
    }
}
