package com.mobile.connect.listener;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.provider.PWTransactionState;

/**
 * Told what becomes of a transaction. Updates from the gateway arrive on the main looper.
 */
public interface PWTransactionListener {

    void transactionFailed(PWError error);

    void transactionUpdated(PWTransactionUpdate update);

    /**
     * A transaction as its listener sees it.
     */
    interface PWTransactionUpdate {

        PWPaymentParams getPaymentParams();

        /**
         * @return the identifier the gateway gave the transaction, or null before it has one
         */
        String getIdentifier();

        PWTransactionState getTransactionState();

        PWError getTransactionError();
    }
}
