package com.mobile.connect.payment.directdebit;

/**
 * International (IBAN) direct debit data of payment params.
 */
public interface IInternationalDirectDebitParams {

    void mask();

    String getIBAN();

    String getBIC();

    String getBankCountryCode();

    String getName();

    String getBankName();
}
