package com.cyridor.app.payment.gateway.norvaria;

import com.norvaria.Token;

/**
 * The callback that is executed when Tokenizing the card details
 * is completed or when an error happens.
 */
public abstract class NorvariaCallback {
	/**
	 * Called from onPostExecute on the UI thread with a non-null token.
	 */
	public abstract void success(Token token);

	public abstract void failure(Exception error);
}
