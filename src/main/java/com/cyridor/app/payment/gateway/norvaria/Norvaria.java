package com.cyridor.app.payment.gateway.norvaria;

import android.content.Context;
import android.os.AsyncTask;

import com.norvaria.Token;
import com.cyridor.app.base.CyriDorAppBase;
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

import org.json.JSONObject;

/**
 * Tokenizes cards through the Norvaria SDK on a background task. After init, only Visa and
 * MasterCard are offered.
 */
public class Norvaria implements PaymentGateway{
	
	public static final int GATEWAY = 7;
	public static final boolean REQUIRES_CSC = false;
	
	HashSet<CardType> cardTypes = new HashSet<CardType>();
	Context context;

	public Norvaria(CyriDorAppBase context) {
		this.context = context;

	}
	
	@Override
	public void init(String key, GatewayInitCallback callback) {
		try {
			// If setApiKey throws, no card types are added and only gatewayFailedToInitialize
			// runs.
			com.norvaria.Norvaria.setApiKey(key);
			cardTypes.add(CardType.Visa);
			cardTypes.add(CardType.MasterCard);
			callback.gatewayInitialized(this);
		}catch(Exception e){
			callback.gatewayFailedToInitialize();
		}
	}


	@Override
	public void registerCard(final BaseClient client, final int company_id, String name, final String cardNumber, String expDate, String csc, ArrayList<IdCard> idCards,final CardTokenizerCallback callback) {
		String year = ""; 
		String month = ""; 
		// Expects "MM/YY": the month is characters 0-1 and the year characters 3-4. Any other
		// length sends an empty month and year. The century comes from the current year, so
		// "07/27" becomes month "07" and year "20" + "27".
		if(expDate != null && expDate.length() == 5) {
			year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).substring(0,2) +  expDate.substring(3, 5);
			month = expDate.substring(0, 2);
		}
		JSONObject card = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			card.put("name", name);
			card.put("number", cardNumber);
			card.put("exp_month", month);
			card.put("exp_year", year);
			card.put("cvc", csc);
			data.put("card", card);
			
		} catch (Exception e) {
			
		}
		tokenizeCard(data, new NorvariaCallback() {
			
			@Override
			public void success(Token token) {
				try{
				// The builder can throw JSONException. It is passed to onFailure, so the caller
				// still gets an answer.
				callback.onSuccess(TokenDataBuilder.buildFromToken(client, token.getId(), GATEWAY, company_id));}catch(Exception e) {
					callback.onFailure(e);
				}
			}
			
			@Override
			public void failure(Exception error) {
				callback.onFailure(error);
			}
		});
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
	 * Tokenize the card details and generate unique identifier for the card
	 *
	 * @param card - Creadit card details
	 * @param callback - the callback that is executed when the creation of the token succedded or failed
	 */
	public void tokenizeCard (final JSONObject card, final NorvariaCallback callback) {
		// Null arguments throw at once on the calling thread and never reach the callback.
		if (card == null) throw new RuntimeException("Parameter Validation Error: missing card");
		if (callback == null) throw new RuntimeException("Parameter Validation Error: missing callback to hander errors");
		new AsyncTask<Void, Void, Response>() {

			@Override
			protected Response doInBackground(Void... params) {
				try {
					JSONObject tokenData = new JSONObject();
					// card must hold a nested "card" object. JSONObject.put returns that same
					// object, so the caller's JSON also gains "device_fingerprint".
					tokenData.put("card", ((JSONObject)card.get("card")).put("device_fingerprint", "android_id"));
					return new Response(Token.create(tokenData), null);
				} catch (Exception e) {
					return new Response(null, e);
				}

			}

			@Override
			protected void onPostExecute(Response response) {
				// Runs on the UI thread. If neither token nor error is set, no callback method
				// runs.
				if (response.token != null) {
					callback.success(response.token);
				} else if (response.error != null) {
					callback.failure(response.error);
				}
			}
		}.execute();
	}

	@Override
	public boolean requiresCSC() {
		return REQUIRES_CSC;
	}

	/**
	 * This class represents the responce that is received from the service
	 * that tokenizes the card details.
	 * The reponce can contain either a new Token generated from the card details
	 * or the exception that was thrown during tokenizing of the card details
	 */
	static class Response {
		/**
		 * doInBackground sets either the token or the error, never both.
		 */
		public final Exception error;
		public final Token token;

		Response(Token token, Exception error) {
			this.error = error;
			this.token = token;
		}

	}
}
