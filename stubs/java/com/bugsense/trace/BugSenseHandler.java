package com.bugsense.trace;

import android.util.Log;

/**
 * Stand-in for the BugSense crash-report service's client, which is not served: it logs what would be sent.
 */
public class BugSenseHandler {
	public static void sendExceptionMessage(String key, String value, Exception exception) {
		Log.w("BugSenseHandler", key + ": " + value, exception);
	}
}
