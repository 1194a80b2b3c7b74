package com.mobile.connect.listener;

import com.mobile.connect.listener.PWTransactionListener.PWTransactionUpdate;

/**
 * Told the token of a registered account.
 */
public interface PWTokenObtainedListener {

    /**
     * @param token
     *            the token with its prefix, or null when the registration was not approved
     * @param update
     *            the registration transaction
     */
    void obtainedToken(String token, PWTransactionUpdate update);
}
