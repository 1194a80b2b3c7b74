package com.mobile.connect.exception;

/**
 * Thrown when Mobile Connect refuses a call; its message is that of the {@link PWError} that says why.
 */
public final class PWException extends Exception {

    public PWException(final PWError error) {
        super(error.getErrorMessage());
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
