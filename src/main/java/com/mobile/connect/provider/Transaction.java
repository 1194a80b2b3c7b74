package com.mobile.connect.provider;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.payment.PWPaymentParams;

/**
 * A transaction: its params, the identifier the gateway gives it, its state and its error. It has no state until the
 * gateway answers.
 */
public final class Transaction implements PWTransaction {

    private final PWPaymentParams _paymentParams;
    private volatile String _identifier;
    private volatile PWTransactionState _transactionState;
    private volatile PWError _transactionError;

    Transaction(final PWPaymentParams paymentParams, final String identifier) {
        this._paymentParams = paymentParams;
        this._identifier = identifier;
    }

    @Override
    public final PWPaymentParams getPaymentParams() {
        return _paymentParams;
    }

    @Override
    public final String getIdentifier() {
        return _identifier;
    }

    @Override
    public final void setIdentifier(final String identifier) {
        this._identifier = identifier;
    }

    @Override
    public final PWTransactionState getTransactionState() {
        return _transactionState;
    }

    @Override
    public final void setTransactionState(final PWTransactionState state) {
        this._transactionState = state;
    }

    @Override
    public final PWError getTransactionError() {
        return _transactionError;
    }

    @Override
    public final void setTransactionError(final PWError error) {
        this._transactionError = error;
    }
}
