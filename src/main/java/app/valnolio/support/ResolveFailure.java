package app.valnolio.support;

public final class ResolveFailure extends LightweightException {
    public static final ResolveFailure INSTANCE = new ResolveFailure();

    static {
        INSTANCE.setStackTrace(LightweightException.NO_STACK);
    }
}
