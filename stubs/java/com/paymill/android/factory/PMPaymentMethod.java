package com.paymill.android.factory;

/**
 * Stand-in for the Paymill Android SDK (a billing service's client, not served here): the card a token is asked for.
 */
public class PMPaymentMethod {
	public final String accountHolder, cardNumber, expiryMonth, expiryYear, verification;

	PMPaymentMethod(String accountHolder, String cardNumber, String expiryMonth, String expiryYear, String verification) {
		this.accountHolder = accountHolder;
		this.cardNumber = cardNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.verification = verification;
	}
}
