package com.mobile.connect.listener;

import com.mobile.connect.provider.PWTransactionState;

/**
 * Told the state the gateway gives for a transaction identifier, on the main looper.
 */
public interface PWTransactionStatusListener {

    void transactionStatusReceived(String transactionId, PWTransactionState state);
}
