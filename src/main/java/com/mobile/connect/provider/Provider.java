/*
 * Base class for payment providers. Subclasses supply the params factory, the account factory and
 * the transaction calls, while this class keeps the context and builds Transaction objects. Params
 * can go straight to a createAndRegister call. Or they can be wrapped with createTransaction and
 * passed to the matching debit, preauthorize, capture or obtain-token call. Outcomes arrive
 * through the listeners, and a capture needs the gateway identifier of its preauthorization.
 */
package com.mobile.connect.provider;

import android.content.Context;

import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.listener.PWTransactionStatusListener;
import com.mobile.connect.payment.PWAccountFactory;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;

/**
 * A payment provider: makes payment params and runs transactions with them. Each call that runs a transaction throws
 * {@link PWException} for a payment scheme it does not support.
 */
public abstract class Provider {

    private final Context _context;

    protected Provider(final Context context, final PWProviderMode mode, final String name) {
        this._context = context;
    }

    /**
     * Subclasses reach the context given at construction only through this getter, since the field
     * is private.
     */
    protected final Context getContext() {
        return _context;
    }

    /**
     * @return a new transaction for the params, to run with one of the calls that take a transaction
     */
    public final Transaction createTransaction(final PWPaymentParams paymentParams) {
        // Same as the two-argument overload with a null identifier. Use that overload when the
        // transaction takes up an earlier one, such as a capture of a preauthorization.
        return new Transaction(paymentParams, null);
    }

    /**
     * @param identifier
     *            the gateway's identifier of an earlier transaction (the preauthorization a capture takes up)
     */
    public final Transaction createTransaction(final PWPaymentParams paymentParams, final String identifier) {
        return new Transaction(paymentParams, identifier);
    }

    public abstract PWPaymentParamsFactory getPaymentParamsFactory();

    public abstract PWAccountFactory getAccountFactory();

    /**
     * These createAndRegister calls start from bare params. The calls further down take a
     * transaction already built by createTransaction.
     */
    public abstract void createAndRegisterDebitTransaction(PWPaymentParams paymentParams,
                                                           PWTransactionListener transactionListener) throws PWException;

    public abstract void createAndRegisterPreauthorizationTransaction(PWPaymentParams paymentParams,
                                                                      PWTransactionListener transactionListener)
            throws PWException;

    /**
     * preauth is the gateway identifier of the preauthorization being captured, passed here
     * directly rather than through createTransaction.
     */
    public abstract void createAndRegisterCaptureTransaction(PWPaymentParams paymentParams, String preauth,
                                                             PWTransactionListener transactionListener)
            throws PWException;

    public abstract void createAndRegisterObtainTokenTransaction(PWPaymentParams paymentParams,
                                                                 PWTransactionListener transactionListener)
            throws PWException;

    /**
     * Each call takes a transaction from createTransaction and reports its progress to the
     * transaction listener.
     */
    public abstract void debitTransaction(PWTransaction transaction, PWTransactionListener transactionListener)
            throws PWException;

    public abstract void preauthorizeTransaction(PWTransaction transaction, PWTransactionListener transactionListener)
            throws PWException;

    public abstract void captureTransaction(PWTransaction transaction, PWTransactionListener transactionListener)
            throws PWException;

    /**
     * The transaction listener follows the registration. The token listener gets the prefixed
     * token, or null when the registration was not approved. That token can go straight into
     * createTokenPaymentParams.
     */
    public abstract void obtainTokenTransaction(PWTransaction transaction, PWTransactionListener transactionListener,
                                                PWTokenObtainedListener tokenObtainedListener) throws PWException;

    /**
     * transactionId can be a value from an update's getIdentifier(). The state is reported to the
     * status listener on the main looper.
     */
    public abstract void queryTransactionStatus(String transactionId,
                                                PWTransactionStatusListener transactionStatusListener)
            throws PWException;
}
