package com.paymill.android.listener;

/**
 * Stand-in for the Paymill Android SDK (a billing service's client, not served here): hears that PMManager.init has
 * finished, on the main thread.
 */
public interface PMInitListener {
	public void onInitFinished(boolean successful);
}
