package com.paymill.android.factory;

/**
 * Stand-in for the Paymill Android SDK (a billing service's client, not served here): makes what a token request
 * carries. The service checks the values, not the factory; the description is not sent.
 */
public final class PMFactory {
	private PMFactory() {
	}

	public static PMPaymentMethod genCardPayment(String accountHolder, String cardNumber, String expiryMonth, String expiryYear, String verification) {
		return new PMPaymentMethod(accountHolder, cardNumber, expiryMonth, expiryYear, verification);
	}

	public static PMPaymentParams genPaymentParams(String currency, int amount, String description) {
		return new PMPaymentParams(currency, amount);
	}
}
