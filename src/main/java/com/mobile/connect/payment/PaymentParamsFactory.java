/*
 * Builds payment params for each scheme. Each card or direct debit method first builds a
 * PaymentParams with its amount, currency, fixed scheme and subject. It then hands the params to
 * that scheme's helper, which checks the account data and writes it into the params' string map.
 * When a check fails, the helper's PWException leaves the create method and the params just built
 * never reach the caller. Token params are checked and filled here instead of in a helper.
 */
package com.mobile.connect.payment;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.payment.debit.DebitCardParams;
import com.mobile.connect.payment.debit.PWDebitCardType;
import com.mobile.connect.payment.directdebit.InternationalDirectDebitParams;
import com.mobile.connect.payment.directdebit.NationalDirectDebitParams;
import com.mobile.connect.provider.TokenType;

/**
 * The only way in to {@link PaymentParams}, whose constructors are package-private.
 */
public final class PaymentParamsFactory implements PWPaymentParamsFactory {

    /**
     * The key under which params of {@link PWPaymentScheme#TOKEN} keep their prefixed token.
     */
    public static final String KEY_TOKEN = "token";

    @Override
    public final PWPaymentParams createCreditCardPaymentParams(final double amount, final PWCurrency currency,
                                                               final String subject, final String holder,
                                                               final PWCreditCardType type, final String number,
                                                               final String expiryMonth, final String expiryYear,
                                                               final String cvv) throws PWException {
        // The scheme is fixed to CREDIT_CARD here. That scheme is the only thing that tells these
        // params apart from debit card ones, because the card entries stored next use the same
        // keys.
        final PaymentParams params = new PaymentParams(amount, currency, PWPaymentScheme.CREDIT_CARD, subject);
        // Throws in any of these cases: the type is null, the holder is null or empty, or the
        // number is not 12 to 19 digits.
        CreditCardParams.addCreditCardParams(params, holder, type, number, expiryMonth, expiryYear, cvv);
        return params;
    }

    @Override
    public final PWPaymentParams createDebitCardPaymentParams(final double amount, final PWCurrency currency,
                                                              final String subject, final String holder,
                                                              final PWDebitCardType type, final String number,
                                                              final String expiryMonth, final String expiryYear,
                                                              final String cvv) throws PWException {
        // DEBIT_CARD marks these params as debit. DebitCardParams then stores the entries through
        // CreditCardParams.addCardParams, with the same checks as a credit card.
        final PaymentParams params = new PaymentParams(amount, currency, PWPaymentScheme.DEBIT_CARD, subject);
        DebitCardParams.addDebitCardParams(params, holder, type, number, expiryMonth, expiryYear, cvv);
        return params;
    }

    @Override
    public final PWPaymentParams createDirectDebitNationalPaymentParams(final double amount, final PWCurrency currency,
                                                                        final String subject, final String accountHolder,
                                                                        final String accountNumber, final String bankCode,
                                                                        final String countryCode, final String bankName)
            throws PWException {
        final PaymentParams params = new PaymentParams(amount, currency, PWPaymentScheme.DIRECT_DEBIT_NATIONAL, subject);
        // Whatever PWException this helper raises passes through this method unchanged, with the
        // params discarded.
        NationalDirectDebitParams.addDirectDebitParams(params, accountHolder, accountNumber, bankCode, countryCode, bankName);
        return params;
    }

    @Override
    public final PWPaymentParams createDirectDebitInternationalPaymentParams(final double amount,
                                                                             final PWCurrency currency,
                                                                             final String subject,
                                                                             final String accountHolder,
                                                                             final String iban, final String bic,
                                                                             final String countryCode,
                                                                             final String bankName) throws PWException {
        final PaymentParams params = new PaymentParams(amount, currency, PWPaymentScheme.DIRECT_DEBIT_INTERNATIONAL, subject);
        // As with the national variant, refused bank data ends the call with the helper's
        // PWException and no params are returned.
        InternationalDirectDebitParams.addDirectDebitParams(params, accountHolder, iban, bic, countryCode, bankName);
        return params;
    }

    @Override
    public final PWPaymentParams createTokenPaymentParams(final double amount, final PWCurrency currency,
                                                          final String subject, final String token) throws PWException {
        // Null is refused first, so the check below can call length() and charAt(2) without a
        // NullPointerException. That check needs a dot at index 2 and at least one character after
        // it: "ab.x" clears both tests, while "ab." and "abc.x" fail. The prefix must also be one
        // TokenType recognizes. Both failures report the account number error, the same error card
        // numbers use.
        PWException.checkNotNull(token, PWError._getPaymentParamAccountNumberError());
        // A token is a known two-letter prefix, a dot and the raw token.
        PWException.checkArgument(token.length() > 3 && token.charAt(2) == '.'
                && TokenType.tokenTypeForToken(token) != null, PWError._getPaymentParamAccountNumberError());
        final PaymentParams params = new PaymentParams(amount, currency, PWPaymentScheme.TOKEN, subject);
        // The token is stored whole, prefix included. That matches what a token listener is given,
        // so a token from obtainedToken can be passed straight in.
        params.getParams().put(KEY_TOKEN, token);
        return params;
    }
}
