package com.paymill.android.listener;

import com.paymill.android.service.PMToken;
import com.paymill.android.service.RequestError;

/**
 * Stand-in for the Paymill Android SDK (a billing service's client, not served here): hears the answer to
 * PMManager.generateToken on the main thread, the token or, when there is none, the error.
 */
public interface PMGenerateTokenListener {
	public void onTokenGenerated(PMToken token, RequestError error);
}
