package com.mobile.connect.provider.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.listener.PWTransactionStatusListener;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.PWTransactionState;

import org.apache.http.impl.client.DefaultHttpClient;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Shopper id and secret, the status polls of a transaction, and the listener calls (made on the main looper).
 */
final class TransactionUtils {

    private static final String PREFERENCES = "mobile_connect";
    private static final String KEY_SHOPPER_ID = "shopper_id";
    private static final long POLL_INTERVAL_MILLIS = 1000;
    private static final int POLLS = 10;

    private TransactionUtils() {
    }

    /**
     * The shopper id is made once for the installation and kept in the app's preferences.
     */
    static synchronized String generateShopperId(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String shopperId = preferences.getString(KEY_SHOPPER_ID, null);
        if (shopperId == null) {
            shopperId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_SHOPPER_ID, shopperId).commit();
        }
        return shopperId;
    }

    /**
     * The secret is the SHA-256 of application identifier and shopper id, in hex.
     */
    static String generateSecretKey(final String applicationIdentifier, final String shopperId) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((applicationIdentifier + ":" + shopperId).getBytes(Charset.forName("UTF-8")));
            final StringBuilder hex = new StringBuilder();
            for (final byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The state a return code stands for, as the provider reads it: below 400 approved, above 599 pending, else error.
     */
    static PWTransactionState stateForReturnCode(final String returnCode) {
        if (returnCode == null) {
            return null;
        }
        final int code = Integer.parseInt(returnCode.substring(0, 3));
        return code < 400 ? PWTransactionState.APPROVED : code > 599 ? PWTransactionState.PENDING : PWTransactionState.ERROR;
    }

    /**
     * Keeps the model under its transaction's identifier and, while the transaction has no state or is pending, asks
     * the status host for it every second (ten times at most). A new state is set on the transaction and told to the
     * listener. Polling stops once another model takes this one's place.
     */
    static void queueTransactionStatusRunnable(final PWTransactionListener listener, final TransactionModel model,
                                               final TransactionMethod method, final DefaultHttpClient client,
                                               final String host, final String applicationIdentifier,
                                               final String shopperId, final String profileToken) {
        final Map<String, TransactionModel> models = InMemoryStorage.getTransactionModelInstances();
        final PWTransaction transaction = model.getTransaction();
        final String identifier = transaction.getIdentifier();
        models.put(identifier, model);
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < POLLS && models.get(identifier) == model; i++) {
                    try {
                        Thread.sleep(POLL_INTERVAL_MILLIS);
                    } catch (final InterruptedException e) {
                        return;
                    }
                    final PWTransactionState known = transaction.getTransactionState();
                    if (known != null && known != PWTransactionState.PENDING) {
                        return;
                    }
                    SinglePostRequest.execute("https", host, "/frontend/paymentStatus",
                            TransactionParamsFactory.nvpListStatus(identifier,
                                    generateSecretKey(applicationIdentifier, shopperId), applicationIdentifier,
                                    shopperId, profileToken), client,
                            new SinglePostListener() {
                                public void onResultReady(final LinkedHashMap<String, String> values) {
                                    final PWTransactionState state = stateForReturnCode(values.get("PROCESSING.RETURN.CODE"));
                                    // An answer about another unique id is not this transaction's.
                                    if (state != null && state != transaction.getTransactionState()
                                            && model.getUniqueIdentifier().equals(values.get("IDENTIFICATION.UNIQUEID"))) {
                                        transaction.setTransactionState(state);
                                        if (state == PWTransactionState.ERROR) {
                                            transaction.setTransactionError(PWError.UNEXPECTED_ERROR);
                                        }
                                        executeTransactionStatusUpdatedCallback(listener, values, transaction);
                                    }
                                }
                            }, new SinglePostFailureListener() {
                                public void requestFailure() {
                                    // The next poll asks again.
                                }
                            });
                }
            }
        }).start();
    }

    static void executeTransactionStatusUpdatedCallback(final PWTransactionListener listener,
                                                        final LinkedHashMap<String, String> values,
                                                        final PWTransaction transaction) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.transactionUpdated(transaction);
            }
        });
    }

    static void executeTransactionFailedCallback(final PWTransactionListener listener, final PWError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.transactionFailed(error);
            }
        });
    }

    /**
     * The status listener is given the state of the answer's return code; an answer without one is an error.
     */
    static void executeTransactionStatusCallback(final PWTransactionStatusListener listener, final String transactionId,
                                                 final LinkedHashMap<String, String> values) {
        final PWTransactionState state = stateForReturnCode(values.get("PROCESSING.RETURN.CODE"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.transactionStatusReceived(transactionId, state == null ? PWTransactionState.ERROR : state);
            }
        });
    }
}
