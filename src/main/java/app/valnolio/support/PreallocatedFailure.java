package app.valnolio.support;

public final class PreallocatedFailure extends LightweightException {
    public static final PreallocatedFailure INSTANCE = new PreallocatedFailure();

    static {
        INSTANCE.setStackTrace(LightweightException.NO_STACK);
    }
}
