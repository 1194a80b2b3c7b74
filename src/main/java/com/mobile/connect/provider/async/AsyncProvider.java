/*
 * Payment provider that sends each transaction as an HTTPS POST of name-value pairs on its own
 * background thread and reports outcomes through listener callbacks. Public methods first check
 * the payment scheme and throw a not-supported error for schemes they don't handle. New
 * transactions then go through makeSessionRequest, existing ones through makeExecuteRequest, and
 * status lookups through makeQueryStatusRequest. The provider mode fixes two hosts in the
 * constructor: every POST goes to _asyncHost, and _host is handed on to queued status polling.
 * After each request list is built, the card or account data in the params is masked.
 */
package com.mobile.connect.provider.async;

import android.content.Context;

import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.listener.PWTransactionStatusListener;
import com.mobile.connect.payment.AccountFactory;
import com.mobile.connect.payment.PWAccountFactory;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;
import com.mobile.connect.payment.PaymentParamsFactory;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.debit.DebitCardParams;
import com.mobile.connect.payment.directdebit.InternationalDirectDebitParams;
import com.mobile.connect.payment.directdebit.NationalDirectDebitParams;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.PWTransactionState;
import com.mobile.connect.provider.Provider;
import com.mobile.connect.provider.Transaction;
import com.mobile.connect.util.HttpUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;

public final class AsyncProvider extends Provider {
    private String _profileToken;
    private PWProviderMode _providerMode;
    private String _applicationIdentifier;

    private PaymentParamsFactory _paymentParamsFactory;
    private PWAccountFactory _accountFactory;

    /**
     * Host name handed to TransactionUtils.queueTransactionStatusRunnable once a transaction id
     * comes back; no POST in this class goes to it directly.
     */
    HttpHost _host;
    /**
     * Host name that every POST in this class goes to: GenerateToken, Execute and paymentStatus.
     */
    HttpHost _asyncHost;

    public AsyncProvider(final Context context, final PWProviderMode mode,
                         final String applicationIdentifier, final String profileToken) {
        super(context, mode, "asyncprovider");

        _applicationIdentifier = applicationIdentifier;
        _profileToken = profileToken;

        _providerMode = mode;

        // LIVE selects the production pair of hosts; every other mode falls to the default branch
        // and gets the test pair. Both pairs use https on port 443.
        switch (_providerMode) {
            case LIVE:
                _host = new HttpHost("api.payworks.io", 443, "https");
                _asyncHost = new HttpHost("ctpe.net", 443, "https");
                break;
            default:
                _host = new HttpHost("test.payworks.io", 443, "https");
                _asyncHost = new HttpHost("test.ctpe.net", 443, "https");
                break;
        }

        _providerMode = mode;
        _applicationIdentifier = applicationIdentifier;
        // The factories are made once per provider, and the two getters below return these same
        // instances.
        _paymentParamsFactory = new PaymentParamsFactory();
        _accountFactory = new AccountFactory();
    }

    @Override
    public final PWPaymentParamsFactory getPaymentParamsFactory() {
        return _paymentParamsFactory;
    }

    @Override
    public final PWAccountFactory getAccountFactory() {
        return _accountFactory;
    }

    @Override
    public final void createAndRegisterDebitTransaction(final PWPaymentParams paymentParams,
                                                        final PWTransactionListener transactionListener) throws PWException {
        // Only these five schemes are sent. The BLANK schemes and any other scheme throw a
        // not-supported PWException on the caller's thread, before any background work starts.
        switch (paymentParams.getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
            case CREDIT_CARD:
            case DEBIT_CARD:
            case TOKEN:
                // A new Transaction is built from the params and goes to the GenerateToken
                // endpoint; a fresh shopper id is derived from the context on every call.
                Transaction transaction = createTransaction(paymentParams);
                makeSessionRequest(transaction, TransactionMethod.DEBIT, transactionListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
                break;
            default:
                throw new PWException(PWError._getNotSupportedError());
        }
    }

    @Override
    public final void createAndRegisterPreauthorizationTransaction(final PWPaymentParams paymentParams,
                                                                   final PWTransactionListener transactionListener) throws PWException {
        // Same schemes as debit; the only difference is the PREAUTHORIZATION method passed on with
        // the request.
        switch (paymentParams.getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
            case CREDIT_CARD:
            case DEBIT_CARD:
            case TOKEN:
                Transaction transaction = createTransaction(paymentParams);
                makeSessionRequest(transaction, TransactionMethod.PREAUTHORIZATION, transactionListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
                break;
            default:
                throw new PWException(PWError._getNotSupportedError());
        }
    }

    @Override
    public final void createAndRegisterCaptureTransaction(final PWPaymentParams paymentParams, final String preauth,
                                                          final PWTransactionListener transactionListener) throws PWException {
        // Capture also accepts the four BLANK schemes that debit and preauthorization reject.
        switch (paymentParams.getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
            case CREDIT_CARD:
            case DEBIT_CARD:
            case TOKEN:
            case BLANK_DEBIT_CARD:
            case BLANK_CREDIT_CARD:
            case BLANK_DIRECT_DEBIT_INTERNATIONAL:
            case BLANK_DIRECT_DEBIT_NATIONAL:
                Transaction transaction = createTransaction(paymentParams, preauth);
                // The transaction built around the preauth reference is marked PREAUTHORIZED
                // before it is sent, as the state the capture proceeds from.
                transaction.setTransactionState(PWTransactionState.PREAUTHORIZED);
                makeSessionRequest(transaction, TransactionMethod.CAPTURE, transactionListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
                break;
            default:
                throw new PWException(PWError._getNotSupportedError());
        }
    }

    @Override
    public final void createAndRegisterObtainTokenTransaction(final PWPaymentParams paymentParams,
                                                              final PWTransactionListener transactionListener) throws PWException {
        // Registration leaves out TOKEN, unlike debit and preauthorization, so params that already
        // carry a token get the not-supported error.
        switch (paymentParams.getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
            case CREDIT_CARD:
            case DEBIT_CARD:
                Transaction transaction = createTransaction(paymentParams);
                makeSessionRequest(transaction, TransactionMethod.REGISTRATION, transactionListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
                break;
            default:
                throw new PWException(PWError._getNotSupportedError());
        }
    }

    @Override
    public final void debitTransaction(final PWTransaction transaction, final PWTransactionListener transactionListener) throws PWException {
        // Unlike the createAndRegister methods, this works on a transaction that already exists
        // and sends it to the Execute endpoint. It accepts the same schemes as
        // createAndRegisterDebitTransaction.
        switch (transaction.getPaymentParams().getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
            case CREDIT_CARD:
            case DEBIT_CARD:
            case TOKEN:
                makeExecuteRequest(transaction, TransactionMethod.DEBIT, transactionListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
                break;
            default:
                throw new PWException(PWError._getNotSupportedError());
        }
    }

    @Override
    public final void preauthorizeTransaction(final PWTransaction transaction, final PWTransactionListener transactionListener) throws PWException {
        switch (transaction.getPaymentParams().getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
            case CREDIT_CARD:
            case DEBIT_CARD:
            case TOKEN:
                makeExecuteRequest(transaction, TransactionMethod.PREAUTHORIZATION, transactionListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
                break;
            default:
                throw new PWException(PWError._getNotSupportedError());
        }
    }

    @Override
    public final void captureTransaction(final PWTransaction transaction, final PWTransactionListener transactionListener) throws PWException {
        // Same scheme set as createAndRegisterCaptureTransaction, BLANK variants included, but the
        // PREAUTHORIZED state is not set here.
        switch (transaction.getPaymentParams().getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
            case CREDIT_CARD:
            case DEBIT_CARD:
            case TOKEN:
            case BLANK_DEBIT_CARD:
            case BLANK_CREDIT_CARD:
            case BLANK_DIRECT_DEBIT_INTERNATIONAL:
            case BLANK_DIRECT_DEBIT_NATIONAL:
                makeExecuteRequest(transaction, TransactionMethod.CAPTURE, transactionListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
                break;
            default:
                throw new PWException(PWError._getNotSupportedError());
        }
    }

    @Override
    public final void obtainTokenTransaction(final PWTransaction transaction,
                                             final PWTransactionListener transactionListener, final PWTokenObtainedListener tokenObtainedListener) throws PWException {
        switch (transaction.getPaymentParams().getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
            case CREDIT_CARD:
            case DEBIT_CARD:
                makeExecuteRequest(transaction,
                        TransactionMethod.REGISTRATION,
                        new PWTransactionListener() {
                            @Override
                            public void transactionFailed(PWError error) {
                                transactionListener.transactionFailed(error);
                            }

                            @Override
                            public void transactionUpdated(PWTransactionUpdate update) {
                                TokenObtainedListenerUtils.sendTokenResult(
                                        PWTokenObtainedResult.TOKEN_OBTAINED, update, tokenObtainedListener);
                            }
                        }, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
           break;
            default:
                throw new PWException(PWError._getNotSupportedError());
        }
    }

    @Override
    public final void queryTransactionStatus(final String transactionId,
                                             final PWTransactionStatusListener transactionStatusListener) throws PWException {
        // A null, empty or whitespace-only id, for example "  ", throws on the caller's thread and
        // no request is made.
        if(transactionId == null || (transactionId.trim().length() == 0)) {
            throw new PWException(PWError._getPaymentParamsInvalidMobileIdentifier());
        } else {
            makeQueryStatusRequest(transactionId, transactionStatusListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
        }
    }

    /**
     * Masks the sensitive fields of the params in place for the four card and direct-debit
     * schemes. TOKEN and the BLANK schemes match no case and are left as they are.
     */
    final void sanatizeTransactionParams(final PWTransaction transaction) {
        switch (transaction.getPaymentParams().getScheme()) {
            case DIRECT_DEBIT_NATIONAL:
                NationalDirectDebitParams.wrapAround(transaction.getPaymentParams()).mask();
                break;
            case DIRECT_DEBIT_INTERNATIONAL:
                InternationalDirectDebitParams.wrapAround(transaction.getPaymentParams()).mask();
                break;
            case CREDIT_CARD:
                CreditCardParams.wrapAround(transaction.getPaymentParams()).mask();
                break;
            case DEBIT_CARD:
                DebitCardParams.wrapAround(transaction.getPaymentParams()).mask();
        }
    }

    private void makeSessionRequest(final Transaction transaction,
                                    final TransactionMethod transactionMethod, final PWTransactionListener transactionListener, final String applicationIdentifier, final String shopperId, final String profileToken) {
        // Building, sending and result handling all run on a new thread, so this method returns
        // without waiting and results reach the listener only through callbacks.
        Runnable r = new Runnable() {
            public void run() {
                // The request list is built from the transaction together with a secret key
                // derived from the application identifier and the shopper id.
                List<NameValuePair> nvp = TransactionParamsFactory.nvpListGenerate(transaction, transactionMethod,
                        TransactionUtils.generateSecretKey(applicationIdentifier, shopperId), transactionListener, applicationIdentifier, shopperId, profileToken);
                // Masking comes only after the list above has been built, so the list is generated
                // from the params before they are masked, and the transaction keeps the masked
                // params afterwards.
                sanatizeTransactionParams(transaction);

                try {
                    SinglePostRequest.execute("https", _asyncHost.getHostName(),
                            "/frontend/GenerateToken", nvp, getDefaultHttpClient(),
                            new SinglePostListener() {
                                public void onResultReady(
                                        LinkedHashMap<String, String> values) {
                                    // A returned transaction id marks success. The transaction
                                    // takes it as its identifier, and a status model is set up for
                                    // polling.
                                    if (values.get("IDENTIFICATION.TRANSACTIONID") != null) {
                                        transaction.setIdentifier(values
                                                .get("IDENTIFICATION.TRANSACTIONID"));
                                        String uniqueId = values.get("IDENTIFICATION.UNIQUEID");
                                        // The model is tied to this listener by its hashCode. If
                                        // InMemoryStorage already holds a model under the same
                                        // identifier, that model's id is carried over to the new
                                        // one.
                                        TransactionModel tModel = TransactionParamsFactory
                                                .getTransactionModel(transaction, transactionListener.hashCode());
                                        TransactionModel tModelOldInstance = InMemoryStorage.getTransactionModelInstances()
                                                .get(transaction.getIdentifier());
                                        if (tModelOldInstance != null) {
                                            tModel.setId(tModelOldInstance.getId());
                                        }
                                        tModel.setUniqueIdentifier(uniqueId);
                                        // Status polling is queued against _host, not _asyncHost,
                                        // with the same application identifier, shopper id and
                                        // profile token as the original request.
                                        TransactionUtils.queueTransactionStatusRunnable(transactionListener, tModel,
                                                transactionMethod, getDefaultHttpClient(), _host.getHostName(), applicationIdentifier, shopperId, profileToken);
                                    } else {
                                        // With no transaction id the state becomes ERROR and the
                                        // raw response values go to the listener; the return below
                                        // skips the return-code step.
                                        transaction.setTransactionState(PWTransactionState.ERROR);
                                        TransactionUtils.executeTransactionStatusUpdatedCallback(transactionListener, values, transaction);
                                        // Without a transaction there is no outcome to read.
                                        return;
                                    }

                                    // When a return code is present, the listener is told the
                                    // outcome even though polling was already queued above. When
                                    // it is absent, no callback happens here.
                                    if (values.get("PROCESSING.RETURN.CODE") != null) {
                                        // The first three characters are read as a number. A code
                                        // starting "000" gives 0 and APPROVED, one starting "800"
                                        // gives 800 and PENDING, and one starting "400" gives 400
                                        // and ERROR. A value shorter than three characters makes
                                        // substring throw.
                                        int code = Integer.parseInt(values.get("PROCESSING.RETURN.CODE").substring(0, 3));
                                        if (code < 400) {
                                            transaction.setTransactionState(PWTransactionState.APPROVED);
                                        } else if (code > 599) {
                                            transaction.setTransactionState(PWTransactionState.PENDING);
                                        } else {
                                            transaction.setTransactionState(PWTransactionState.ERROR);
                                            transaction.setTransactionError(PWError.UNEXPECTED_ERROR);
                                        }
                                        TransactionUtils.executeTransactionStatusUpdatedCallback(transactionListener, values,
                                                transaction);
                                    }
                                }
                            }, new SinglePostFailureListener() {
                                // A request the POST helper reports as failed reaches the listener
                                // through the failed callback as UNEXPECTED_ERROR, not as a state
                                // update.
                                public void requestFailure() {
                                    TransactionUtils.executeTransactionFailedCallback(transactionListener, PWError.UNEXPECTED_ERROR);
                                }
                            });
                } catch (final Exception ex) {
                    // Any exception from building or sending the request is reported the same way
                    // as a failed request.
                    TransactionUtils.executeTransactionFailedCallback(transactionListener, PWError.UNEXPECTED_ERROR);
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Runs the same flow as makeSessionRequest for an existing transaction, posting to Execute
     * instead of GenerateToken; result handling matches step for step.
     */
    private void makeExecuteRequest(final PWTransaction transaction,
                                    final TransactionMethod transactionMethod, final PWTransactionListener transactionListener, final String applicationIdentifier, final String shopperId, final String profileToken) {
        Runnable r = new Runnable() {
            public void run() {
                // nvpListExecute takes the secret key before the transaction method, the reverse
                // of the order nvpListGenerate uses.
                List<NameValuePair> nvp = TransactionParamsFactory.nvpListExecute(transaction,
                        TransactionUtils.generateSecretKey(applicationIdentifier, shopperId), transactionMethod, transactionListener, applicationIdentifier, shopperId, profileToken);
                sanatizeTransactionParams(transaction);

                try {
                    SinglePostRequest.execute("https", _asyncHost.getHostName(),
                            "/frontend/Execute", nvp, getDefaultHttpClient(),
                            new SinglePostListener() {
                                public void onResultReady(
                                        LinkedHashMap<String, String> values) {
                                    if (values.get("IDENTIFICATION.TRANSACTIONID") != null) {

                                        transaction.setIdentifier(values
                                                .get("IDENTIFICATION.TRANSACTIONID"));
                                        String uniqueId = values.get("IDENTIFICATION.UNIQUEID");
                                        TransactionModel tModel = TransactionParamsFactory
                                                .getTransactionModel(transaction, transactionListener.hashCode());
                                        TransactionModel tModelOldInstance = InMemoryStorage.getTransactionModelInstances()
                                                .get(transaction.getIdentifier());
                                        if (tModelOldInstance != null) {
                                            tModel.setId(tModelOldInstance.getId());
                                        }
                                        tModel.setUniqueIdentifier(uniqueId);
                                        TransactionUtils.queueTransactionStatusRunnable(transactionListener, tModel,
                                                transactionMethod, getDefaultHttpClient(), _host.getHostName(), applicationIdentifier, shopperId, profileToken);
                                    } else {
                                        // As in makeSessionRequest, a missing transaction id marks
                                        // ERROR and ends handling before the return code is read.
                                        transaction.setTransactionState(PWTransactionState.ERROR);
                                        TransactionUtils.executeTransactionStatusUpdatedCallback(transactionListener, values, transaction);
                                        // Without a transaction there is no outcome to read.
                                        return;
                                    }

                                    if(values.get("PROCESSING.RETURN.CODE") != null) {
                                        // Same mapping as in makeSessionRequest: below 400 is
                                        // APPROVED, above 599 is PENDING, and 400 to 599 is ERROR
                                        // with UNEXPECTED_ERROR.
                                        int code = Integer.parseInt(values.get("PROCESSING.RETURN.CODE").substring(0, 3));
                                        if (code < 400) {
                                            transaction.setTransactionState(PWTransactionState.APPROVED);
                                        } else if (code > 599) {
                                            transaction.setTransactionState(PWTransactionState.PENDING);
                                        } else {
                                            transaction.setTransactionState(PWTransactionState.ERROR);
                                            transaction.setTransactionError(PWError.UNEXPECTED_ERROR);
                                        }

                                        TransactionUtils.executeTransactionStatusUpdatedCallback(transactionListener, values,
                                                transaction);
                                    }
                                }
                            }, new SinglePostFailureListener() {
                                public void requestFailure() {
                                    TransactionUtils.executeTransactionFailedCallback(transactionListener, PWError.UNEXPECTED_ERROR);
                                }
                            });
                } catch (final Exception ex) {
                    TransactionUtils.executeTransactionFailedCallback(transactionListener, PWError.UNEXPECTED_ERROR);
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Sends only the transaction id with the credentials, so nothing is masked, and the response
     * goes to the status listener without being interpreted here.
     */
    private void makeQueryStatusRequest(final String transactionId, final PWTransactionStatusListener transactionStatusListener, final String applicationIdentifier, final String shopperId, final String profileToken) {
        Runnable r = new Runnable() {
            public void run() {
                List<NameValuePair> nvp = TransactionParamsFactory.nvpListStatus(transactionId,
                        TransactionUtils.generateSecretKey(applicationIdentifier, shopperId), applicationIdentifier, shopperId, profileToken);

                try {
                    SinglePostRequest.execute("https", _asyncHost.getHostName(),
                            "/frontend/paymentStatus", nvp, getDefaultHttpClient(),
                            new SinglePostListener() {
                                public void onResultReady(
                                        LinkedHashMap<String, String> values) {
                                    // The raw response map is handed over as it is; turning it
                                    // into a status happens in TransactionUtils.
                                    TransactionUtils.executeTransactionStatusCallback(transactionStatusListener, transactionId, values);
                                }
                            }, new SinglePostFailureListener() {
                                public void requestFailure() {
                                    // A failed request is told as an error.
                                    TransactionUtils.executeTransactionStatusCallback(transactionStatusListener, transactionId, new LinkedHashMap<String, String>());
                                }
                            });
                } catch (final Exception ex) {
                    // An exception takes the same path as a failed request: an empty map for this
                    // transaction id.
                    TransactionUtils.executeTransactionStatusCallback(transactionStatusListener, transactionId, new LinkedHashMap<String, String>());
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * A client is fetched from HttpUtils on each call, once per POST and again when status polling
     * is queued.
     */
    final DefaultHttpClient getDefaultHttpClient() {
        return HttpUtils.getHttpClient();
    }
}
