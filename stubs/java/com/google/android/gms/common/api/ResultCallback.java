package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback (Play services is a host service on the device): hears the result
 * of a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
