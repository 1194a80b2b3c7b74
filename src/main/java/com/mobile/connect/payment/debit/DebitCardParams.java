package com.mobile.connect.payment.debit;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.CreditCardParams;

/**
 * Debit card data inside {@link PWPaymentParams}; a debit card keeps the same card entries as a credit card.
 */
public final class DebitCardParams {

    private PWPaymentParams _wrappedAround;

    public static void addDebitCardParams(PWPaymentParams paymentParams, String holder, PWDebitCardType type,
                                          String number, String expiryMonth, String expiryYear, String cvv)
            throws PWException {
        PWException.checkNotNull(type, PWError._getPaymentParamsPaymentMethodError());
        CreditCardParams.addCardParams(paymentParams, holder, type.getIdentifier(), number, expiryMonth, expiryYear, cvv);
    }

    public static DebitCardParams wrapAround(PWPaymentParams paymentParams) {
        return new DebitCardParams(paymentParams);
    }

    private DebitCardParams(PWPaymentParams paymentParams) {
        this._wrappedAround = paymentParams;
    }

    /**
     * Keeps only the last four characters of the card number and drops the CVV.
     */
    public final void mask() {
        CreditCardParams.wrapAround(_wrappedAround).mask();
    }
}
