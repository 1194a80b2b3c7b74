/*
 * Runs the asynchronous payment provider in test mode against the local gateway server. It checks
 * what the listeners hear for debits, refusals, preauthorization and capture, tokens, polling and
 * status queries. Every listener appends to one list, told, so errors, transaction states and
 * tokens appear in arrival order, and the transaction listener also keeps each full update. await
 * idles the main looper until the list reaches a given size and fails unless the size is exactly
 * that, so each test also shows that no extra notification had arrived by then.
 */
package com.mobile.connect.provider.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cyridor.stub.StubServerProcess;
import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.listener.PWTransactionStatusListener;
import com.mobile.connect.payment.PWCurrency;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.provider.PWTransactionState;
import com.mobile.connect.provider.Transaction;

import org.apache.http.HttpHost;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The PAY.ON provider against the stand-in gateway: debit, refusal, preauthorization and capture, token, polling and status. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncProviderTest {
    private final List<PWTransactionListener.PWTransactionUpdate> updates = new ArrayList<>();
    private final List<Object> told = new ArrayList<>();
    private final PWTransactionListener listener = new PWTransactionListener() {
        public void transactionFailed(PWError error) {
            told.add(error);
        }

        public void transactionUpdated(PWTransactionUpdate update) {
            updates.add(update);
            told.add(update.getTransactionState());
        }
    };
    /**
     * The token listener records only the token, null included.
     */
    private final PWTokenObtainedListener tokenListener = (token, update) -> told.add(token);
    private final PWTransactionStatusListener statusListener = (id, state) -> told.add(state);
    private AsyncProvider provider;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; ensureStarted returns at once if the server is already
        // running.
        StubServerProcess.ensureStarted();
    }

    @Before
    public void setUp() {
        // A fresh provider is made for each test, so a host changed by one test does not reach the
        // others.
        provider = new AsyncProvider(RuntimeEnvironment.getApplication(), PWProviderMode.TEST, "panama", "profile-1");
    }

    private PWPaymentParams card(String number, double amount) throws PWException {
        // Every card here is typed VISA with a far expiry; only the number and the amount vary.
        return provider.getPaymentParamsFactory().createCreditCardPaymentParams(amount, PWCurrency.EURO, "Ride 42",
                "Ann Lee", PWCreditCardType.VISA, number, "12", "2099", "123");
    }

    private Object await(int count) throws InterruptedException {
        // Polls for up to 10 s, idling the main looper each round so that callbacks posted there
        // run.
        for (long end = System.currentTimeMillis() + 10000; told.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, told.size());
        // Returns the newest item, the one added by the count-th notification.
        return told.get(count - 1);
    }

    @Test
    public void cardDebitIsApprovedAndItsCardMasked() throws Exception {
        PWPaymentParams params = card("4111111111111111", 12.5);
        provider.createAndRegisterDebitTransaction(params, listener);
        assertEquals(PWTransactionState.APPROVED, await(1));
        // The approved debit masks the very params passed in: the number keeps its last four
        // digits and the CVV is cleared.
        assertEquals("1111", CreditCardParams.wrapAround(params).getNumber());
        assertNull(CreditCardParams.wrapAround(params).getCvv());
    }

    @Test
    public void refusedCardReachesError() throws Exception {
        provider.createAndRegisterDebitTransaction(card("4111111111111112", 12.5), listener);
        // The number ending in 2 is refused, which gives an ERROR state whose error is
        // UNEXPECTED_ERROR.
        assertEquals(PWTransactionState.ERROR, await(1));
        assertEquals(PWError.UNEXPECTED_ERROR, updates.get(0).getTransactionError());
    }

    @Test
    public void captureTakesUpNoMoreThanItsPreauthorization() throws Exception {
        provider.createAndRegisterPreauthorizationTransaction(card("5555555555554444", 20), listener);
        assertEquals(PWTransactionState.APPROVED, await(1));
        // The capture refers to the preauthorization by its identifier.
        String preauth = updates.get(0).getIdentifier();
        provider.createAndRegisterCaptureTransaction(card("5555555555554444", 30), preauth, listener);
        // 30 is more than the 20 preauthorized and is refused; 15 fits and is approved.
        assertEquals(PWTransactionState.ERROR, await(2));
        provider.createAndRegisterCaptureTransaction(card("5555555555554444", 15), preauth, listener);
        assertEquals(PWTransactionState.APPROVED, await(3));
    }

    @Test
    public void obtainedTokenPaysAgain() throws Exception {
        // A zero-amount transaction serves as the card registration.
        Transaction registration = provider.createTransaction(card("4111111111111111", 0));
        provider.obtainTokenTransaction(registration, listener, tokenListener);
        // Only the token listener is told, so the single item is the token.
        String token = (String) await(1);
        // The token is the registration's identifier behind the cc. prefix.
        assertEquals("cc." + registration.getIdentifier(), token);
        provider.createAndRegisterDebitTransaction(
                provider.getPaymentParamsFactory().createTokenPaymentParams(9, PWCurrency.EURO, "Ride 43", token), listener);
        assertEquals(PWTransactionState.APPROVED, await(2));
        // A refused registration gives no token.
        provider.obtainTokenTransaction(provider.createTransaction(card("4111111111111112", 0)), listener, tokenListener);
        // The refusal is told once, as a null token, and only to the token listener.
        assertNull(await(3));
    }

    @Test
    public void unreachableGatewayTellsTheListeners() throws Exception {
        // A .invalid host name never resolves, so each call fails before it reaches a gateway.
        provider._asyncHost = new HttpHost("gateway.invalid");
        provider.createAndRegisterDebitTransaction(card("4111111111111111", 12.5), listener);
        // Each path reports its failure once: the two transaction calls as an error, and the
        // status query as an ERROR state.
        assertEquals(PWError.UNEXPECTED_ERROR, await(1));
        provider.debitTransaction(provider.createTransaction(card("4111111111111111", 12.5)), listener);
        assertEquals(PWError.UNEXPECTED_ERROR, await(2));
        provider.queryTransactionStatus("a1", statusListener);
        assertEquals(PWTransactionState.ERROR, await(3));
    }

    @Test
    public void pendingDirectDebitIsPolledThenQueried() throws Exception {
        provider.createAndRegisterDebitTransaction(provider.getPaymentParamsFactory().createDirectDebitNationalPaymentParams(
                30, PWCurrency.EURO, "Ride 44", "Ann Lee", "0532013000", "37040044", "DE", null), listener);
        // The direct debit is first reported PENDING, then APPROVED once polling sees the final
        // state.
        await(2);
        assertEquals(Arrays.asList(PWTransactionState.PENDING, PWTransactionState.APPROVED), told);
        provider.queryTransactionStatus(updates.get(0).getIdentifier(), statusListener);
        assertEquals(PWTransactionState.APPROVED, await(3));
        // An identifier the gateway does not know is answered with ERROR.
        provider.queryTransactionStatus("unknown", statusListener);
        assertEquals(PWTransactionState.ERROR, await(4));
        // A blank identifier throws at once instead of reaching the listener.
        assertThrows(PWException.class, () -> provider.queryTransactionStatus(" ", statusListener));
    }
}
