/*
 * Tests of adding a payment card, built on a BookingFlowTest instance that supplies the activity,
 * the booking helpers and the stub server. Three tests go through the payment card's "Add card"
 * dialog at pick-ups whose provider uses a different card processor. The others call
 * PaymentManager.registerCard or a Paymill gateway directly and collect each callback, success or
 * failure, in results in arrival order. Before each test the Paymill SDK's static state is reset,
 * and only then does flow.start() build the activity, so flow must not be used before start() has
 * run.
 */
package com.cyridor.app.base.fragment;

import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.COMPANY;
import static com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType.PAYMENT;
import static com.cyridor.app.base.fragment.BookingFlowTest.AIRPORT;
import static com.cyridor.app.base.fragment.BookingFlowTest.CITY;
import static com.cyridor.app.base.fragment.BookingFlowTest.choose;
import static com.cyridor.app.base.fragment.BookingFlowTest.dialog;
import static com.cyridor.app.base.fragment.BookingFlowTest.press;
import static com.cyridor.app.base.fragment.BookingFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.cyridor.app.Looping;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.managers.ProviderManager.ProviderListItem;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.paymill.Paymill;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.panama.app.R;
import com.cyridor.stub.StubServerProcess;
import com.paymill.android.service.PMManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The payment dialog adds a card with the gateway of the provider's processor; it then counts for its company. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CardRegistrationTest {
    /**
     * A pick-up served by one provider, whose card processor is 2.
     */
    static final double[] COLON = {9.3592, -79.9014};
    final BookingFlowTest flow = new BookingFlowTest();
    /**
     * Shared by both kinds of listener: it holds cards, card profiles and exceptions in arrival
     * order, and tests wait on its size.
     */
    final List<Object> results = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Before
    public void start() {
        // Paymill's SDK keeps its state per process, and each test's app stands for a new process.
        ReflectionHelpers.setStaticField(PMManager.class, "initialized", false);
        // The listener lists are cleared too, so listeners registered in an earlier test are not
        // called.
        ReflectionHelpers.<List<?>>getStaticField(PMManager.class, "initListeners").clear();
        ReflectionHelpers.<List<?>>getStaticField(PMManager.class, "tokenListeners").clear();
        flow.start();
    }

    /** Ana adds the card through the payment card for the company (chosen where several serve the pick-up). */
    void addCard(double[] at, int providers, String company, String number) throws Exception {
        flow.signIn();
        flow.route(at, providers);
        // A company is chosen only where several serve the pick-up. A single provider is filled in
        // without a choice.
        if (providers > 1) {
            flow.click(COMPANY);
            choose(company);
        }
        flow.click(PAYMENT);
        choose("Add card");
        type(R.id.dialog_add_card_name, "Ana Rios");
        type(R.id.dialog_add_card_number, number);
        type(R.id.dialog_add_card_expiry, "07/31");
        type(R.id.dialog_add_card_cvc, "123");
        press(DialogInterface.BUTTON_POSITIVE);
        // The dialog's result arrives asynchronously. Success shows as the selected payment method
        // turning to CARD.
        Looping.until("card payment", () -> flow.app.getPaymentMethodManager().getSelectedPaymentMethod() == PaymentMethod.CARD);
        // For example, "4111111111111111" gives "1111", which the toast and the stored card must
        // both show.
        String last4 = number.substring(number.length() - 4);
        assertEquals("Card added: •••• " + last4, ShadowToast.getTextOfLatestToast());
        ProviderListItem item = ((BookingFlowFragmentNew) flow.screen()).getProviderListItem();
        // The card is stored under the provider's dispatch id together with its processor, so it
        // counts only for that company.
        assertEquals(last4, flow.app.getPaymentManager().getCardForCompany(item.mProvider.mDispatchId, item.mCardPayProcessor).last4);
        // The card counts: the dialog now offers card payment itself.
        flow.click(PAYMENT);
        // Switching to cash and then back to card shows that card payment is now offered for this
        // company.
        choose("Cash");
        flow.click(PAYMENT);
        choose("Card");
        assertEquals("Card", flow.value(PAYMENT));
    }

    @Test
    public void paymillCardCountsForItsCompany() throws Exception {
        addCard(CITY, 1, "Canal Taxis", "4111111111111111");
    }

    @Test
    public void ewayCardIsEncryptedAndCountsForItsCompany() throws Exception {
        // The backend read the last digits from the encrypted number.
        addCard(COLON, 1, "Colon Express", "4242424242424242");
    }

    @Test
    public void norvariaCardCountsForItsCompany() throws Exception {
        addCard(AIRPORT, 2, "Tocumen Airport Cabs", "5555555555554444");
    }

    @Test
    public void cardPaysAnOfferToASelectedVehicle() throws Exception {
        signInLuis();
        // Registers directly for the processor 1 provider at the city pick-up, then waits for its
        // single result before paying by card.
        register(provider(CITY, 1, 1), "4111111111111111", "07/31");
        Looping.until("the card", () -> results.size() == 1);
        flow.pay("Card");
        flow.selectVehicle("#114 Canal 14");
        JSONObject tags = flow.tags(flow.confirm());
        String pay = tags.getJSONArray("clients").getJSONObject(0).getJSONObject("pay_info").getJSONArray("instructions").toString();
        // The offer's payment is a type 20 instruction. The processor appears as an escaped JSON
        // string inside it, hence the escaped quote.
        assertTrue(pay, pay.contains("\"type\":20") && pay.contains("processor\\\":1"));
    }

    /** The provider with the processor at the pick-up. */
    ProviderListItem provider(double[] at, int providers, int processor) throws Exception {
        // Routes to the pick-up, then returns the first provider with that processor, or fails the
        // test when none has it.
        flow.route(at, providers);
        for (ProviderListItem item : flow.app.getProviderManager().getProviderList().getItems())
            if (item.mCardPayProcessor == processor)
                return item;
        throw new AssertionError("no provider with processor " + processor);
    }

    void register(ProviderListItem provider, String number, String expiry) {
        // Registers under the provider's dispatch id and processor. Success or failure is appended
        // to results.
        flow.app.getPaymentManager().registerCard(provider.mProvider.mDispatchId, provider.mCardPayProcessor, "Luis Vega", number,
                expiry, "123", new PaymentManager.CardRegistrationListener() {
                    public void onCardRegistered(PaymentManager.Card card) {
                        results.add(card);
                    }

                    public void onCardRegistrationFailed(Exception error) {
                        results.add(error);
                    }
                });
    }

    /** Rules: Luis's registrations, straight through PaymentManager. */
    void signInLuis() throws Exception {
        flow.app.getClientSessionManager().signIn("luis", "canal456");
        Looping.until("sign-in", () -> flow.app.getClientSessionManager().isSessionOpen());
    }

    @Test
    public void malformedExpiryFailsWithEachGateway() throws Exception {
        signInLuis();
        ProviderListItem paymill = provider(CITY, 1, 1);
        ProviderListItem eway = provider(COLON, 1, 2);
        ProviderListItem norvaria = provider(AIRPORT, 2, 7);
        // Each expiry is malformed in a different way, one for each gateway.
        register(paymill, "4111111111111111", "0731");
        register(eway, "4242424242424242", "7/31");
        register(norvaria, "5555555555554444", "07-2031");
        // The wait counts results only, so the check below then finds each failure in the list's
        // text.
        Looping.until("three failures", () -> results.size() == 3);
        // Paymill cuts the expiry apart, the backend reads Eway's, Norvaria's API refuses it.
        String failures = results.toString();
        assertTrue(failures, failures.contains("StringIndexOutOfBoundsException") && failures.contains("Backend error")
                && failures.contains("expiry date is not valid"));
    }

    /** Keeps the gateway's answers. */
    final CardTokenizerCallback tokens = new CardTokenizerCallback() {
        // Card profiles and errors go into the same results list.
        public void onSuccess(JSONObject cardProfile) {
            results.add(cardProfile);
        }

        public void onFailure(Exception error) {
            results.add(error);
        }
    };

    /** Paymill set up with the key, straight from its init. */
    PaymentGateway paymill(String key) throws Exception {
        // Holds the gateway handed to the success callback. The failure callback does nothing, so
        // a failed init shows only as the wait below never being met.
        final List<PaymentGateway> ready = new ArrayList<>();
        new Paymill(flow.app).init(key, new GatewayInitCallback() {
            public void gatewayInitialized(PaymentGateway paymill) {
                ready.add(paymill);
            }

            public void gatewayFailedToInitialize() {
            }
        });
        Looping.until("Paymill", () -> ready.size() == 1);
        return ready.get(0);
    }

    @Test
    public void secondPaymillRegistrationWhileOneRunsFails() throws Exception {
        signInLuis();
        BaseClient luis = flow.app.getClientSessionManager().getProfile();
        PaymentGateway paymill = paymill("pk_test_panama");
        // The second registration starts before the first has answered. The first answer collected
        // is the in-progress error, and the second is a card profile.
        paymill.registerCard(luis, 101, "Luis Vega", "4111111111111111", "07/31", "123", null, tokens);
        paymill.registerCard(luis, 101, "Luis Vega", "5555555555554444", "08/31", "123", null, tokens);
        Looping.until("both answers", () -> results.size() == 2);
        assertEquals("Token generate already in progress", ((Exception) results.get(0)).getMessage());
        assertTrue(results.get(1) instanceof JSONObject);
    }

    @Test
    public void liveKeyRegistersInLiveModeAfterARefusedCard() throws Exception {
        signInLuis();
        BaseClient luis = flow.app.getClientSessionManager().getProfile();
        PaymentGateway paymill = paymill("pk_live_panama");
        // A live key is used. The first card is refused, and the second registration on the same
        // gateway still returns a profile, so a refusal does not block later registrations.
        paymill.registerCard(luis, 101, "Luis Vega", "4111111111111112", "07/31", "123", null, tokens);
        Looping.until("the refusal", () -> results.size() == 1);
        assertTrue(results.toString(), results.get(0) instanceof Exception);
        paymill.registerCard(luis, 101, "Luis Vega", "4111111111111111", "07/31", "123", null, tokens);
        Looping.until("the token", () -> results.size() == 2);
        assertTrue(results.toString(), results.get(1) instanceof JSONObject);
    }
}
