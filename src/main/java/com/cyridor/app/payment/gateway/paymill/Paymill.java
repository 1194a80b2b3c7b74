/*
 * Wraps the Paymill Android SDK's process-wide PMManager as a PaymentGateway. On first use, init
 * starts the SDK and registers two listeners. The init listener answers the saved
 * GatewayInitCallback, and the token listener answers whichever registerCard call is pending. Only
 * one tokenization may be in flight: registerCard stores its callback and client in fields that
 * the token listener reads and clears. registerCard also rejects calls until PMManager reports it
 * is initialized.
 */
package com.cyridor.app.payment.gateway.paymill;

import android.content.Context;

import com.paymill.android.factory.PMFactory;
import com.paymill.android.factory.PMPaymentMethod;
import com.paymill.android.factory.PMPaymentParams;
import com.paymill.android.listener.PMGenerateTokenListener;
import com.paymill.android.listener.PMInitListener;
import com.paymill.android.service.PMManager;
import com.paymill.android.service.PMService;
import com.paymill.android.service.PMToken;
import com.paymill.android.service.RequestError;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.TokenDataBuilder;
import com.cyridor.app.payment.util.CardTypeParser.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.BaseClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class Paymill implements PaymentGateway {

	public static final int GATEWAY = 1;
	public static final boolean REQUIRES_CSC = false;

	/**
	 * Every PMManager call in this class uses this mode. init sets it from the key: a test key
	 * (pk_test_) works in TEST, any other key in LIVE.
	 */
	private static PMService.ServiceMode MODE = PMService.ServiceMode.TEST;
	/**
	 * This is the key this instance gave to PMManager.init. A later init call succeeds without
	 * re-initializing only when it passes the same key.
	 */
	private String key;
	HashSet<CardType> cardTypes = new HashSet<CardType>();
	PaymentManager mPaymentManager;
	Context context;
	/**
	 * Stays non-null while a token request is pending, and doubles as the busy flag that
	 * registerCard checks.
	 */
	CardTokenizerCallback registerCallback = null;
	BaseClient userProfile = null;

	public Paymill(CyriDorAppBase context) {
		this.context = context;
		mPaymentManager = context.getPaymentManager();
	}

	@Override
	public HashSet<CardType> getCardTypes() {
		return cardTypes;
	}

	@Override
	public void setCardTypes(HashSet<CardType> cardTypes) {
		this.cardTypes = cardTypes;
	}

	/**
	 * Saved for initListener, because the SDK reports the end of initialization asynchronously
	 * rather than from PMManager.init.
	 */
	GatewayInitCallback callback;

	@Override
	public void init(String key, GatewayInitCallback callback) {
		// Because PMManager is shared, it is never set up twice. A fresh Paymill instance has no
		// stored key, so key.equals(null) is false and that instance is told initialization
		// failed.
		if (PMManager.isInit()) {
			if (key.equals(this.key)) {
				callback.gatewayInitialized(this);
			} else {
				callback.gatewayFailedToInitialize();
			}

		} else {
			if (context != null) {
				this.key = key;
				this.callback = callback;
				MODE = key.startsWith("pk_test_") ? PMService.ServiceMode.TEST : PMService.ServiceMode.LIVE;
				PMManager.init(context, MODE, key, null, null);
				PMManager.addListener(initListener);
				PMManager.addListener(tokenListener);
				// Card types are filled before the SDK confirms init, so getCardTypes already
				// lists them while initialization is still pending.
				cardTypes.add(CardType.Visa);
				cardTypes.add(CardType.MasterCard);
				cardTypes.add(CardType.AmericanExpress);
				cardTypes.add(CardType.Discover);
				cardTypes.add(CardType.JCB);
				cardTypes.add(CardType.DinersClub);
			} else {
				callback.gatewayFailedToInitialize();
			}
		}

	}

	PMInitListener initListener = new PMInitListener() {

		@Override
		public void onInitFinished(boolean successful) {

			if (successful) {
				callback.gatewayInitialized(Paymill.this);
			} else {
				callback.gatewayFailedToInitialize();
			}

		}
	};

	PMGenerateTokenListener tokenListener = new PMGenerateTokenListener() {

		@Override
		public void onTokenGenerated(PMToken token, RequestError error) {

			if (registerCallback != null) {
				// The pending callback is cleared before it is invoked, so that callback may
				// itself start another registerCard without tripping the in-progress check.
				CardTokenizerCallback pending = registerCallback;
				registerCallback = null;
				if (token != null) {
					try {
						if(userProfile == null) {
							pending.onFailure(new Exception("User profile not found. Please register again"));
						}else {
							// company_id comes from the PaymentManager here, not from the value
							// passed to registerCard.
							pending.onSuccess(TokenDataBuilder.buildFromToken(userProfile, token.getToken(), GATEWAY, mPaymentManager.company_id));
						}
					} catch (Exception e) {
						pending.onFailure(e);
					}
				} else {
					if(error != null) {
					pending.onFailure(new Exception(error.toString() + ":" + error.getMessage()));
					}else {
						pending.onFailure(new Exception("Failed to generate token"));	
					}
				}
			}
		}
	};

	@Override
	public void registerCard(BaseClient userProfile, int company_id, String name, String number, String exp, String security, ArrayList<IdCard> idCards, CardTokenizerCallback callback) {
		try {
			if (!PMManager.isInit())
				throw new Exception("Gateway not initailized");
			
			// exp is read as five characters such as "12/30". That gives month "12", and a year
			// built from the first two digits of the current year followed by "30". A shorter or
			// null exp throws here and is reported through onFailure.
			String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).substring(0, 2) + exp.substring(3, 5);
			String month = exp.substring(0, 2);

			PMPaymentMethod method = PMFactory.genCardPayment(name, number, month, year, security);
			PMPaymentParams params = PMFactory.genPaymentParams("EUR", 100, null);

			// The busy check comes before any field is changed. A rejected call therefore leaves
			// the pending request's callback and client untouched.
			if (registerCallback != null)
				throw new Exception("Token generate already in progress");

			registerCallback = callback;
			
			this.userProfile = userProfile;

			PMManager.generateToken(context, method, params, MODE, key);

		} catch (Exception e) {
			callback.onFailure(e);
		}
	}

	@Override
	public boolean requiresCSC() {
		return REQUIRES_CSC;
	}
}
