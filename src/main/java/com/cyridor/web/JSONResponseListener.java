package com.cyridor.web;

import org.json.JSONObject;

/**
 * Receives the answer of a JSON request on the main looper, with the tag the request was made with.
 */
public interface JSONResponseListener {
	void onResponse(JSONObject response, Object tag);

	void onFailure(Exception error, Object tag);
}
