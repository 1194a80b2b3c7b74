package com.paymill.android.service;

/**
 * Stand-in for the Paymill Android SDK (a billing service's client, not served here): the service's modes. A test
 * key works only in TEST and a live key only in LIVE.
 */
public final class PMService {
	private PMService() {
	}

	public enum ServiceMode {
		TEST, LIVE
	}
}
