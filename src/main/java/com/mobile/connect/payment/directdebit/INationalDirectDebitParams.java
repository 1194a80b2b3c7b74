package com.mobile.connect.payment.directdebit;

/**
 * National direct debit data of payment params.
 */
public interface INationalDirectDebitParams {

    void mask();

    String getBankIdentifier();

    String getBankAccountNumber();

    String getBankCountryCode();

    String getName();

    String getBankName();
}
