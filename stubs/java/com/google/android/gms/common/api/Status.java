package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (Play services is a host service on the device): a call's status code,
 * 0 (and below) for success.
 */
public final class Status {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int ERROR = 13;
    public static final int API_NOT_CONNECTED = 17;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= SUCCESS;
    }
}
