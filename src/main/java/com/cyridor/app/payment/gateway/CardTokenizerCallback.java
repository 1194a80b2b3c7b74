package com.cyridor.app.payment.gateway;

import org.json.JSONObject;

/**
 * Hears how a gateway's card registration ended: the card's profile for the backend (TokenDataBuilder), or why it
 * failed.
 */
public interface CardTokenizerCallback {
	public void onSuccess(JSONObject profile);

	public void onFailure(Exception error);
}
