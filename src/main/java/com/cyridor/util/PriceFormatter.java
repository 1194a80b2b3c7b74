package com.cyridor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats amounts kept in thousandths of the currency unit (12500 is 12.50), with "." as the decimal point and no
 * currency; the caller places the currency.
 */
public class PriceFormatter {
	/**
	 * Two decimals, rounded half up: 12500 gives "12.50", 12345 gives "12.35".
	 */
	public static String formatAmount(long amountInMilliCurrency) {
		return BigDecimal.valueOf(amountInMilliCurrency, 3).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Whole units, rounded half up, for amounts with nothing to show after the point: 12000 and 12005 give "12".
	 */
	public static String formatAmountToDecimal(long amountInMilliCurrency) {
		return BigDecimal.valueOf(amountInMilliCurrency, 3).setScale(0, RoundingMode.HALF_UP).toPlainString();
	}
}
