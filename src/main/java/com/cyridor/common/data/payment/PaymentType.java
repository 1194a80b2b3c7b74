/*
 * Integer codes for payment kinds, with -1 meaning not specified and 999 meaning not settled.
 */
package com.cyridor.common.data.payment;

	public class PaymentType {
	public static final int NOT_SPECIFIED = -1;
	public static final int CASH = 0;
	public static final int CARD_PRESENT = 5;
	public static final int BILLED = 10;
	public static final int APP_CARDPAY = 20;
	public static final int VOUCHER = 30;
	public static final int NOT_SETTLED = 999;
}
