package com.cyridor.app.managers;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.eway.Eway;
import com.cyridor.app.payment.gateway.norvaria.Norvaria;
import com.cyridor.app.payment.gateway.paymill.Paymill;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.services.DispatchService;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's stored cards, each registered with one company's card processor. A card is registered with the gateway
 * of the processor (Paymill 1, Eway 2, Norvaria 7), set up with the key the backend gives for the company, and the
 * gateway's profile of it is then stored by the backend. The cards are loaded when a session opens.
 */
public class PaymentManager implements ClientSessionManager.ClientSessionListener {
    public static class Card {
        public String id;
        public int company_id;
        public int processor;
        public String last4;

        Card(JSONObject js) throws JSONException {
            id = js.getString("id");
            company_id = js.getInt("company_id");
            processor = js.getInt("processor");
            last4 = js.optString("last4");
        }
    }

    /** Hears how a registration ended, on the main looper. */
    public interface CardRegistrationListener {
        void onCardRegistered(Card card);

        void onCardRegistrationFailed(Exception error);
    }

    /** The company of the registration under way; Paymill's token listener puts it into the profile. */
    public int company_id;

    private final CyriDorAppBase mApp;
    private final NetErrorHandler mNetErrorHandler;
    private final List<Card> mCards = new ArrayList<>();
    /** One gateway per processor: Paymill's SDK keeps its state for the whole process. */
    private final Map<Integer, PaymentGateway> mGateways = new HashMap<>();

    public PaymentManager(CyriDorAppBase app, NetErrorHandler netErrorHandler) {
        mApp = app;
        mNetErrorHandler = netErrorHandler;
    }

    public boolean hasCardForCompany(int companyId, int processor) {
        return getCardForCompany(companyId, processor) != null;
    }

    public Card getCardForCompany(int companyId, int processor) {
        for (Card card : mCards) {
            if (card.company_id == companyId && card.processor == processor) {
                return card;
            }
        }
        return null;
    }

    @Override
    public void onClientSessionEvent(int event, Object data) {
        if (event != ClientSessionManager.EVENT_SESSION_OPENED)
            return;
        mCards.clear();
        DispatchService.request("/dispatch/cards?client_id=" + ((BaseClient) data).mId, null, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                JSONArray cards = response.optJSONArray("cards");
                try {
                    for (int i = 0; cards != null && i < cards.length(); i++)
                        addCard(new Card(cards.getJSONObject(i)));
                } catch (JSONException e) {
                    onFailure(e, tag);
                }
            }

            @Override
            public void onFailure(Exception error, Object tag) {
            }
        });
    }

    private void addCard(Card card) {
        Card old = getCardForCompany(card.company_id, card.processor);
        if (old != null)
            mCards.remove(old);
        mCards.add(card);
    }

    /**
     * Registers the signed-in client's card for the company with the gateway of its processor (expiry as MM/YY), then
     * stores the gateway's profile with the backend. The listener hears the stored card or why it failed.
     */
    public void registerCard(final int companyId, final int processor, final String name, final String number,
                             final String expiry, final String cvc, final CardRegistrationListener listener) {
        final BaseClient profile = mApp.getClientSessionManager().getProfile();
        final PaymentGateway gateway = getGateway(processor);
        if (profile == null || gateway == null) {
            listener.onCardRegistrationFailed(new IllegalStateException(profile == null ? "No open session" : "Unknown card processor " + processor));
            return;
        }
        DispatchService.request(String.format(Locale.US, "/dispatch/cardkey?company_id=%d&processor=%d", companyId, processor),
                null, mNetErrorHandler, new Answer(listener) {
            @Override
            void onAnswer(JSONObject response) throws Exception {
                gateway.init(response.getString("key"), new GatewayInitCallback() {
                    @Override
                    public void gatewayInitialized(PaymentGateway initialized) {
                        company_id = companyId;
                        try {
                            initialized.registerCard(profile, companyId, name, number, expiry, cvc, null, new CardTokenizerCallback() {
                                @Override
                                public void onSuccess(JSONObject cardProfile) {
                                    storeCard(cardProfile, listener);
                                }

                                @Override
                                public void onFailure(Exception error) {
                                    listener.onCardRegistrationFailed(error);
                                }
                            });
                        } catch (RuntimeException e) {
                            // Eway reports only JSON faults; a number of no brand it takes, or no CVC, is thrown.
                            listener.onCardRegistrationFailed(e);
                        }
                    }

                    @Override
                    public void gatewayFailedToInitialize() {
                        listener.onCardRegistrationFailed(new IllegalStateException("Card processor " + processor + " failed to start"));
                    }
                });
            }
        });
    }

    private void storeCard(JSONObject cardProfile, final CardRegistrationListener listener) {
        DispatchService.request("/dispatch/cards", cardProfile, mNetErrorHandler, new Answer(listener) {
            @Override
            void onAnswer(JSONObject response) throws Exception {
                Card card = new Card(response.getJSONObject("card"));
                addCard(card);
                listener.onCardRegistered(card);
            }
        });
    }

    private PaymentGateway getGateway(int processor) {
        if (!mGateways.containsKey(processor)) {
            if (processor == Paymill.GATEWAY)
                mGateways.put(processor, new Paymill(mApp));
            else if (processor == Eway.GATEWAY)
                mGateways.put(processor, new Eway(mApp));
            else if (processor == Norvaria.GATEWAY)
                mGateways.put(processor, new Norvaria(mApp));
        }
        return mGateways.get(processor);
    }

    /** A backend answer: an {"error": code} one, a fault in handling it, or no answer fails the registration. */
    private abstract static class Answer implements JSONResponseListener {
        private final CardRegistrationListener mListener;

        Answer(CardRegistrationListener listener) {
            mListener = listener;
        }

        abstract void onAnswer(JSONObject response) throws Exception;

        @Override
        public void onResponse(JSONObject response, Object tag) {
            if (response.has("error")) {
                onFailure(new Exception("Backend error " + response.optInt("error")), tag);
                return;
            }
            try {
                onAnswer(response);
            } catch (Exception e) {
                onFailure(e, tag);
            }
        }

        @Override
        public void onFailure(Exception error, Object tag) {
            mListener.onCardRegistrationFailed(error);
        }
    }
}
