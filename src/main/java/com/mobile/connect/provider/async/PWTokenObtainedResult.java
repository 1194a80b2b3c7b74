package com.mobile.connect.provider.async;

/**
 * What a registration's update is reported as to a token listener.
 */
public enum PWTokenObtainedResult {
    TOKEN_OBTAINED
}
