package com.mobile.connect.payment;

import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.payment.debit.PWDebitCardType;

/**
 * Makes the payment params of each scheme a provider accepts; each method checks its account data and throws
 * {@link PWException} for data it refuses.
 */
public interface PWPaymentParamsFactory {

    PWPaymentParams createCreditCardPaymentParams(double amount, PWCurrency currency, String subject, String holder,
                                                  PWCreditCardType type, String number, String expiryMonth,
                                                  String expiryYear, String cvv) throws PWException;

    PWPaymentParams createDebitCardPaymentParams(double amount, PWCurrency currency, String subject, String holder,
                                                 PWDebitCardType type, String number, String expiryMonth,
                                                 String expiryYear, String cvv) throws PWException;

    PWPaymentParams createDirectDebitNationalPaymentParams(double amount, PWCurrency currency, String subject,
                                                           String accountHolder, String accountNumber, String bankCode,
                                                           String countryCode, String bankName) throws PWException;

    PWPaymentParams createDirectDebitInternationalPaymentParams(double amount, PWCurrency currency, String subject,
                                                                String accountHolder, String iban, String bic,
                                                                String countryCode, String bankName) throws PWException;

    /**
     * @param token
     *            a token with its prefix, as a token listener is given it
     */
    PWPaymentParams createTokenPaymentParams(double amount, PWCurrency currency, String subject, String token)
            throws PWException;
}
