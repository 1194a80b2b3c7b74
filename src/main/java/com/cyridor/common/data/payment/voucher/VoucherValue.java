package com.cyridor.common.data.payment.voucher;

public class VoucherValue {

	public long fixed_amount;

	public String currency;

	public long max_amount;

	// unit: 0.001
	public long discount_rate;

	/**
	 * discount_rate is per mille and truncated; fixed 100, fare 2000 and rate 150 give 400, and
	 * max_amount caps that.
	 */
	public static long getAmount(long fare, VoucherValue voucher) {
		return Math.min(voucher.fixed_amount + (fare * voucher.discount_rate)/1000,voucher.max_amount);
	}
}
