/*
 * Builds a directions URL from two points, fetches it on a new thread for each call, and posts
 * either the parsed JSON or the failure back through one main-looper Handler; the listener gets
 * the caller's tag either way, and the optional NetErrorHandler hears about a failure first.
 */
package com.cyridor.geo.service;

import android.os.Handler;
import android.os.Looper;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the directions endpoint (/maps/api/directions/json) of the base URL it is given, off the main thread, and hands
 * the JSON answer to the listener on the main looper.
 */
public class GoogleAPIRouteService implements RouteService {
	private final String mUrl;
	private final NetErrorHandler mNetErrorHandler;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public GoogleAPIRouteService(String url, NetErrorHandler netErrorHandler) {
		mUrl = url;
		mNetErrorHandler = netErrorHandler;
	}

	@Override
	public void getRoute(Coords from, Coords to, final JSONResponseListener listener, final Object tag) {
		// A null locale formats numbers with "." whatever the device locale; latitude comes first,
		// with six decimals from %f, so lat 52.5 and lon 13.4 give origin=52.500000,13.400000.
		final String url = String.format((Locale) null, "%s/maps/api/directions/json?origin=%f,%f&destination=%f,%f&sensor=true", mUrl, from.lat, from.lon, to.lat, to.lon);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
					String text = EntityUtils.toString(response.getEntity(), "UTF-8");
					// The body is read before the status check, so a status of 400 or more becomes
					// an IOException and takes the failure path instead of reaching onResponse.
					if (response.getStatusLine().getStatusCode() >= 400)
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					final JSONObject json = new JSONObject(text);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(json, tag);
						}
					});
				} catch (final Exception e) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mNetErrorHandler != null)
								mNetErrorHandler.onNetError(url, e);
							listener.onFailure(e, tag);
						}
					});
				}
			}
		}, "RouteService").start();
	}
}
