package com.mobile.connect.provider.async;

/**
 * Told that a gateway request got no answer, or one that was not OK.
 */
interface SinglePostFailureListener {

    void requestFailure();
}
