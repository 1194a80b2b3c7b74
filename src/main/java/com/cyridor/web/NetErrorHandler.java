package com.cyridor.web;

import android.util.Log;

/**
 * Told of every request that fails on the network or with an answer that can't be read.
 */
public class NetErrorHandler {
	public void onNetError(String url, Exception error) {
		Log.w(NetErrorHandler.class.getSimpleName(), "Request failed: " + url, error);
	}
}
