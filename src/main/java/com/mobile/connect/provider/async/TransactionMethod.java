/*
 * Maps each transaction method to a two-letter payment code and offers a reverse lookup from code
 * to method.
 */
package com.mobile.connect.provider.async;

public enum TransactionMethod {
    PREAUTHORIZATION("PA"), CAPTURE("CP"), DEBIT("DB"), REGISTRATION("RG");
    private final String _paymentCode;

    TransactionMethod(final String val) {
        this._paymentCode = val;
    }

    public final String getPaymentCode() {
        return _paymentCode;
    }

    /**
     * Linear scan over all four values, so "CP" returns CAPTURE. An unknown code throws
     * IllegalArgumentException, and a null code throws NullPointerException at equals.
     */
    public static TransactionMethod transactionMethodForPaymentCode(final String paymentCode) {
        for (final TransactionMethod transactionMethod : TransactionMethod.values()) {
            if(paymentCode.equals(transactionMethod._paymentCode)) {
                return transactionMethod;
            }
        }
        throw new IllegalArgumentException("Unknown Transaction Method");
    }
}
