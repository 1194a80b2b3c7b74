package com.cyridor.app.payment.gateway;

import com.cyridor.devicetracker.datatypes.BaseClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON profile sent for a registered card. "processor" holds the gateway number the
 * caller passes in.
 */
public class TokenDataBuilder {

	/**
	 * Build common payment information from tokenized data
	 * 
	 * @param client
	 *            - basic client information
	 * @param token
	 *            - tokenized card data
	 * @return JSONOBject representing basic common client information data
	 * @throws JSONException
	 */
	public static JSONObject buildFromToken(BaseClient client, String token, int gateway, int company_id) throws JSONException {
		// All fields sit at top level. Here "token" is the plain token string, unlike
		// buildFromForm, where it is a nested object.
		JSONObject profile = new JSONObject();

		profile.put("userid", client.mId);
		profile.put("token", token);
		profile.put("processor", gateway);
		profile.put("company_id", company_id);
		return profile;
	}

	/**
	 * Build common payment information from tokenized data
	 * 
	 * @param client
	 *            - basic client information
	 * @param token
	 *            - tokenized card data
	 * @return JSONOBject representing basic common client information data
	 * @throws JSONException
	 */
	public static JSONObject buildFromToken(BaseClient client, String token, int gateway) throws JSONException {
		// Same as the four-argument version, but without "company_id".
		JSONObject profile = new JSONObject();

		profile.put("userid", client.mId);
		profile.put("token", token);
		profile.put("processor", gateway);
		return profile;
	}

	/**
	 * Card fields go into a nested "token" object, with "brand" and "company_id" beside it at top
	 * level. Eway passes the number and CVC already encrypted.
	 */
	public static JSONObject buildFromForm(BaseClient client, int company_id, String name, String cardnumber, String expiration, String cvc, String brand, int gateway) throws JSONException {
		JSONObject token = new JSONObject();
		JSONObject profile = new JSONObject();

		profile.put("userid", client.mId);
		profile.put("processor", gateway);
		profile.put("brand", brand);
		profile.put("company_id", company_id);
		token.put("country", client.mCountry);
		token.put("cardnumber", cardnumber);
		token.put("expirationdate", expiration);
		token.put("cvv", cvc);
		token.put("cardholder", name);

		profile.put("token", token);
		return profile;
	}

	/**
	 * company_id is a String here, so it is written as a JSON string rather than a number.
	 */
	public static JSONObject buildFromPayuLatam(BaseClient client, String company_id, String creditCardTokenId, String creditCardNumberMask, String expirationDate, String brand, String idCards, int gateway) throws JSONException {

		JSONObject profile = new JSONObject();
		JSONObject token = new JSONObject();

		profile.put("userid", client.mId);
		profile.put("processor", gateway);
		profile.put("brand", brand);
		profile.put("company_id", company_id);
		token.put("cardnumber", creditCardNumberMask);
		token.put("expirationdate", expirationDate);
		token.put("token", creditCardTokenId);
		profile.put("token", token);
		JSONObject meta = new JSONObject();
		// idCards must be JSON array text, or new JSONArray throws JSONException. A null value
		// leaves "meta" present but empty.
		if(idCards != null){
			meta.put("id_cards", new JSONArray(idCards));
		}
		profile.put("meta", meta);
		return profile;
	}
}
