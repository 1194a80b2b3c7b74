package com.paymill.android.service;

/**
 * Stand-in for the Paymill Android SDK (a billing service's client, not served here): a token the service issued for
 * a card.
 */
public class PMToken {
	private final String token;

	PMToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
