package com.paymill.android.factory;

/**
 * Stand-in for the Paymill Android SDK (a billing service's client, not served here): the amount (in cents) and
 * currency a token is asked for; nothing is charged.
 */
public class PMPaymentParams {
	public final String currency;
	public final int amount;

	PMPaymentParams(String currency, int amount) {
		this.currency = currency;
		this.amount = amount;
	}
}
