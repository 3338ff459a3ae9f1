package app.valnolio.support;

public final class ResultHolder {
    public d.b_2 cached;
    public final d.f_2 source;

    public ResultHolder(d.f_2 source) {
        this.source = source;
    }

    @Override // java.lang.Object
    public final String toString() {
        try {
            if (this.cached == null) {
                this.cached = this.source.a();
            }
            return this.cached.toString();
        } catch (ResolveFailure e) {
            return "";
        }
    }
}
