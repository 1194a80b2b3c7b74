/*
 * Maps numeric error codes to string resource ids for user-facing messages; contains should be
 * checked before get.
 */
package com.cyridor.app.payment.gateway.paymill;

import com.cyridor.panama.app.R;

import java.util.HashMap;

/**
 * Class which maps factory PMManager library errors to string resource identifiers
 */
public class ErrorMapper {
	HashMap<Integer, Integer> mErrorStrings = new HashMap<Integer, Integer>();

	public ErrorMapper() {
		mErrorStrings.put(3145728, R.string.card_blacklisted);
		mErrorStrings.put(4194304, R.string.gateway_deny);
		mErrorStrings.put(5242880, R.string.ip_blacklisted);
		mErrorStrings.put(1048576, R.string.gateway_error);
		mErrorStrings.put(6291456, R.string.bank_deny);
	}

	public boolean contains(int errorcode) {
		return mErrorStrings.containsKey(errorcode);
	}

	public int get(int errorcode) {
		// Unboxing the map's null result makes get throw NullPointerException for any code not
		// added in the constructor.
		return mErrorStrings.get(errorcode);
	}

}
