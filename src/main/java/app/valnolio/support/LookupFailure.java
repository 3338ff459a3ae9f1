package app.valnolio.support;

public final class LookupFailure extends LightweightException {
    public static final LookupFailure INSTANCE;

    static {
        LookupFailure lookupFailure = new LookupFailure();
        lookupFailure.setStackTrace(LightweightException.NO_STACK);
        INSTANCE = lookupFailure;
    }

    public static LookupFailure getInstance() {
        return isTestRun ? new LookupFailure() : INSTANCE;
    }
}
