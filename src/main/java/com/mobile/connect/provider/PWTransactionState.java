package com.mobile.connect.provider;

/**
 * States of a transaction.
 */
public enum PWTransactionState {
    PREAUTHORIZED, APPROVED, PENDING, ERROR
}
