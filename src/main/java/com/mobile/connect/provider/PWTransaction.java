package com.mobile.connect.provider;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.listener.PWTransactionListener.PWTransactionUpdate;

/**
 * A transaction a provider runs; it is also the update its listeners are given.
 */
public interface PWTransaction extends PWTransactionUpdate {

    void setIdentifier(String identifier);

    void setTransactionState(PWTransactionState state);

    void setTransactionError(PWError error);
}
