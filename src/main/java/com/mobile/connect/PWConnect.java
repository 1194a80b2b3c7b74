package com.mobile.connect;

/**
 * Mobile Connect settings shared by its providers.
 */
public final class PWConnect {

    /**
     * The gateway a provider talks to: the live one or the test one.
     */
    public enum PWProviderMode {
        TEST, LIVE
    }
}
