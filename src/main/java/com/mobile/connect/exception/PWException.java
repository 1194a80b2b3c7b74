package com.mobile.connect.exception;

/**
 * Thrown when Mobile Connect refuses a call; it carries the {@link PWError} that says why.
 */
public final class PWException extends Exception {

    private final PWError _error;

    public PWException(final PWError error) {
        super(error.getErrorMessage());
        this._error = error;
    }

    public final PWError getError() {
        return this._error;
    }

    public static void checkArgument(final boolean condition, final PWError error) throws PWException {
        if (!condition) {
            throw new PWException(error);
        }
    }

    public static void checkNotNull(final Object value, final PWError error) throws PWException {
        checkArgument(value != null, error);
    }
}
