package com.paymill.android.service;

/**
 * Stand-in for the Paymill Android SDK (a billing service's client, not served here): why a request failed. The type
 * is NETWORK when the service could not be reached or read, API when it refused the request (code: its HTTP status).
 */
public class RequestError {
	private final String type;
	private final int code;
	private final String message;

	RequestError(String type, int code, String message) {
		this.type = type;
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return code > 0 ? type + " " + code : type;
	}
}
