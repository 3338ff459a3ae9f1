package app.valnolio.support;

public abstract class LightweightException extends Exception {
    public static final StackTraceElement[] NO_STACK;
    public static final boolean isTestRun;

    static {
        boolean testRun;
        if (System.getProperty("surefire.test.class.path") != null) {
            testRun = true;
        } else {
            testRun = false;
        }
        isTestRun = testRun;
        NO_STACK = new StackTraceElement[0];
    }

    @Override // java.lang.Throwable
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
