package com.cyridor.app.util;

import android.util.Log;

/**
 * Keeps a record of exceptions the app caught and carried on after: they go to the log.
 */
public class CustomExceptionHandler {
    private static final String TAG = "CustomExceptionHandler";

    public static void saveException(Exception e) {
        Log.w(TAG, "caught", e);
    }
}
