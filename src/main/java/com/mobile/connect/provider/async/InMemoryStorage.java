package com.mobile.connect.provider.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transaction models of this process, by the gateway's transaction identifier.
 */
final class InMemoryStorage {

    private static final Map<String, TransactionModel> TRANSACTION_MODELS = new ConcurrentHashMap<String, TransactionModel>();

    private InMemoryStorage() {
    }

    static Map<String, TransactionModel> getTransactionModelInstances() {
        return TRANSACTION_MODELS;
    }
}
