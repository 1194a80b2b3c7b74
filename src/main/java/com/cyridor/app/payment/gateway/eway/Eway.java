/*
 * Implements PaymentGateway by encrypting card data on the device instead of requesting a token.
 * init builds an EwayCSE encryptor from the key. registerCard then RSA-encrypts the card number
 * and CSC, prefixes each with "eCrypted:", and passes them to TokenDataBuilder.buildFromForm.
 * Initialization finishes synchronously and reports success straight to the callback.
 */
package com.cyridor.app.payment.gateway.eway;

import android.content.Context;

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
import java.util.HashSet;

import org.json.JSONException;

public class Eway implements PaymentGateway{
	
	public static final int GATEWAY = 2;
	public static final boolean REQUIRES_CSC = false;

	private String KEY = "pubkey";
	private String MODE = "";
	private EwayCSE encryptor;

	HashSet<CardType> cardTypes = new HashSet<CardType>();
	PaymentManager mPaymentManager;
	Context context;
	
	public Eway(CyriDorAppBase context) {
		this.context = context;
		mPaymentManager = context.getPaymentManager();
	}

	/**
	 * Each call replaces the key and the encryptor, and MODE stores the test flag as the string
	 * "true" or "false".
	 */
	public void init(String key, boolean testMode) {
		KEY = key;
		MODE = testMode ? "true" : "false";
		encryptor = new EwayCSE(KEY);
	}

	@Override
	public void init(String key, GatewayInitCallback callback) {
		// The callback form always passes testMode false, then fills the six accepted card types
		// before signalling readiness.
		init(key, false);
		cardTypes.add(CardType.Visa);
		cardTypes.add(CardType.MasterCard);
		cardTypes.add(CardType.AmericanExpress);
		cardTypes.add(CardType.Discover);
		cardTypes.add(CardType.JCB);
		cardTypes.add(CardType.DinersClub);
		callback.gatewayInitialized(this);
	}


	@Override
	public void registerCard(BaseClient client, int company_id, String name, String cardNumber, String expDate, String csc, ArrayList<IdCard> idCards,CardTokenizerCallback callback) {
		try {
			// init must have run first, because encryptor is only created there. The brand is
			// found by matching the unencrypted card number against cardTypes. Only a
			// JSONException is passed to onFailure; any other exception reaches the caller.
			callback.onSuccess(TokenDataBuilder.buildFromForm(client, company_id, name, "eCrypted:" + encryptor.RSAEncrypt(cardNumber), expDate, "eCrypted:" + encryptor.RSAEncrypt(csc), CardType.getCardType(cardNumber,  cardTypes).name(), GATEWAY));
		} catch (JSONException e) {
			callback.onFailure(e);
		}
	}

	@Override
	public HashSet<CardType> getCardTypes() {
		return cardTypes;
	}

	@Override
	public void setCardTypes(HashSet<CardType> cardTypes) {
		// This swaps in the caller's set, so card types added by a later init go into that set.
		this.cardTypes = cardTypes;
	}
	
	@Override
	public boolean requiresCSC() {
		return REQUIRES_CSC;
	}
}
