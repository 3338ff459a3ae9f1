/*
 * Unchecked IllegalArgumentException subtype built from a message string.
 */
package app.core;

public final class ValidationException extends IllegalArgumentException {
    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, int flags) {
        super(message);
    }
}
