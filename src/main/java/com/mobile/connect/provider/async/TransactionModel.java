package com.mobile.connect.provider.async;

import com.mobile.connect.provider.PWTransaction;

/**
 * A transaction whose state is followed with the gateway. Its id starts as the hash of the listener it was made for;
 * a model that takes the place of another for the same transaction keeps the other's id.
 */
final class TransactionModel {

    private final PWTransaction _transaction;
    private int _id;
    private String _uniqueIdentifier;

    TransactionModel(final PWTransaction transaction, final int id) {
        this._transaction = transaction;
        this._id = id;
    }

    PWTransaction getTransaction() {
        return _transaction;
    }

    int getId() {
        return _id;
    }

    void setId(final int id) {
        this._id = id;
    }

    String getUniqueIdentifier() {
        return _uniqueIdentifier;
    }

    void setUniqueIdentifier(final String uniqueIdentifier) {
        this._uniqueIdentifier = uniqueIdentifier;
    }
}
