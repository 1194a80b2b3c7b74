/*
 * Stores card details as string entries in a payment params' map and reads them back. The static
 * add methods validate the details and then write them. A wrapper made by wrapAround is a view on
 * an existing params object: it reads the same keys and masks them in place. Debit cards reuse
 * these keys and checks.
 */
package com.mobile.connect.payment.credit;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;

/**
 * Card data inside {@link PWPaymentParams}, for credit cards and, through DebitCardParams, debit cards.
 */
public final class CreditCardParams {

    /**
     * These keys are shared with debit cards through addCardParams, so renaming one moves the
     * entries for both card kinds.
     */
    private static final String KEY_CARD_HOLDER = "card_holder";

    private static final String KEY_CARD_TYPE = "card_type";

    private static final String KEY_CARD_NUMBER = "card_number";

    private static final String KEY_CARD_EXPIRY_MONTH = "card_expiry_month";

    private static final String KEY_CARD_EXPIRY_YEAR = "card_expiry_year";

    private static final String KEY_CARD_CVV = "card_cvv";

    /**
     * The wrapper holds this reference, not a copy, so mask() changes the params for everyone else
     * holding them.
     */
    private PWPaymentParams _wrappedAround;

    public static void addCreditCardParams(PWPaymentParams paymentParams, String holder, PWCreditCardType type,
                                           String number, String expiryMonth, String expiryYear, String cvv)
            throws PWException {
        // A null type must be refused here, or type.getIdentifier() on the next line would throw a
        // NullPointerException instead of a PWException.
        PWException.checkNotNull(type, PWError._getPaymentParamsPaymentMethodError());
        addCardParams(paymentParams, holder, type.getIdentifier(), number, expiryMonth, expiryYear, cvv);
    }

    /**
     * Checks holder and number and stores the card; nothing is stored when a check fails. Expiry and CVV are left to
     * the gateway.
     *
     * @param typeIdentifier
     *            the identifier of the card's type
     */
    public static void addCardParams(PWPaymentParams paymentParams, String holder, String typeIdentifier, String number,
                                     String expiryMonth, String expiryYear, String cvv) throws PWException {
        // All checks run before the first put, so a refused card leaves the map as it was. Each
        // null check comes before length() or matches() so neither can throw.
        PWException.checkNotNull(holder, PWError._getPaymentParamAccountHolderError());
        PWException.checkArgument(holder.length() > 0, PWError._getPaymentParamAccountHolderError());
        PWException.checkNotNull(number, PWError._getPaymentParamAccountNumberError());
        // matches() requires the whole string to be 12 to 19 ASCII digits. A 16-digit number
        // passes, while one with spaces or dashes fails.
        PWException.checkArgument(number.matches("[0-9]{12,19}"), PWError._getPaymentParamAccountNumberError());

        paymentParams.getParams().put(KEY_CARD_HOLDER, holder);
        paymentParams.getParams().put(KEY_CARD_TYPE, typeIdentifier);
        paymentParams.getParams().put(KEY_CARD_NUMBER, number);
        paymentParams.getParams().put(KEY_CARD_EXPIRY_MONTH, expiryMonth);
        paymentParams.getParams().put(KEY_CARD_EXPIRY_YEAR, expiryYear);
        paymentParams.getParams().put(KEY_CARD_CVV, cvv);
    }

    public static CreditCardParams wrapAround(PWPaymentParams paymentParams) {
        return new CreditCardParams(paymentParams);
    }

    private CreditCardParams(PWPaymentParams paymentParams) {
        this._wrappedAround = paymentParams;
    }

    /**
     * Keeps only the last four characters of the card number, as the direct debit params do with theirs, and drops
     * the CVV.
     */
    public final void mask() {
        String number = getNumber();
        if (number != null) {
            // "4111111111111111" becomes "1111". A number of four characters or fewer is kept
            // whole, because the start index falls back to 0.
            setNumber(number.substring(number.length() > 4 ? number.length() - 4 : 0));
        }
        // Removing an absent key changes nothing, so calling mask() again after a mask, or on
        // params without a CVV, is harmless.
        _wrappedAround.getParams().remove(KEY_CARD_CVV);
    }

    public final String getHolder() {
        return _wrappedAround.getParams().get(KEY_CARD_HOLDER);
    }

    public final String getTypeIdentifier() {
        return _wrappedAround.getParams().get(KEY_CARD_TYPE);
    }

    public final String getNumber() {
        return _wrappedAround.getParams().get(KEY_CARD_NUMBER);
    }

    /**
     * Only mask() calls this, and it writes without the digit check addCardParams applies.
     */
    private void setNumber(String number) {
        _wrappedAround.getParams().put(KEY_CARD_NUMBER, number);
    }

    public final String getExpiryMonth() {
        return _wrappedAround.getParams().get(KEY_CARD_EXPIRY_MONTH);
    }

    public final String getExpiryYear() {
        return _wrappedAround.getParams().get(KEY_CARD_EXPIRY_YEAR);
    }

    public final String getCvv() {
        return _wrappedAround.getParams().get(KEY_CARD_CVV);
    }
}
