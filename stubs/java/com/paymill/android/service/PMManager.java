package com.paymill.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.paymill.android.factory.PMPaymentMethod;
import com.paymill.android.factory.PMPaymentParams;
import com.paymill.android.listener.PMGenerateTokenListener;
import com.paymill.android.listener.PMInitListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Paymill Android SDK's manager (a billing service's client, not served here). generateToken sends
 * the card to the service's token call (https://api.paymill.example/paymill/v2/tokens, the stand-in server) on a
 * background thread and tells every token listener the answer on the main thread. The service checks the key and the
 * card; nothing is charged.
 */
public final class PMManager {
	private static final List<PMInitListener> initListeners = new ArrayList<PMInitListener>();
	private static final List<PMGenerateTokenListener> tokenListeners = new ArrayList<PMGenerateTokenListener>();
	private static final String API = "https://api.paymill.example/paymill/v2";
	private static boolean initialized;

	private PMManager() {
	}

	/**
	 * Readies the manager and tells the init listeners on the main thread. The key is first checked when a token is
	 * asked for. The caller passes no listener and no other service address.
	 */
	public static void init(Context context, PMService.ServiceMode mode, String publicKey, PMInitListener listener, String apiAddress) {
		initialized = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (PMInitListener l : new ArrayList<PMInitListener>(initListeners))
					l.onInitFinished(true);
			}
		});
	}

	public static boolean isInit() {
		return initialized;
	}

	public static void addListener(PMInitListener listener) {
		initListeners.add(listener);
	}

	public static void addListener(PMGenerateTokenListener listener) {
		tokenListeners.add(listener);
	}

	public static void generateToken(Context context, final PMPaymentMethod method, final PMPaymentParams params, final PMService.ServiceMode mode, final String publicKey) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PMToken token = null;
				RequestError error;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(API + "/tokens").openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form("public_key", publicKey, "mode", mode.name().toLowerCase(), "account_holder", method.accountHolder,
							"number", method.cardNumber, "exp_month", method.expiryMonth, "exp_year", method.expiryYear,
							"cvc", method.verification, "currency", params.currency, "amount", Integer.toString(params.amount)).getBytes(StandardCharsets.UTF_8));
					out.close();
					int status = connection.getResponseCode();
					JSONObject answer = new JSONObject(read(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
					if (status < 400) {
						token = new PMToken(answer.getString("id"));
						error = null;
					} else {
						error = new RequestError("API", status, answer.getJSONObject("error").getString("message"));
					}
				} catch (Exception e) {
					error = new RequestError("NETWORK", 0, String.valueOf(e.getMessage()));
				}
				final PMToken result = token;
				final RequestError failure = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (PMGenerateTokenListener l : new ArrayList<PMGenerateTokenListener>(tokenListeners))
							l.onTokenGenerated(result, failure);
					}
				});
			}
		}).start();
	}

	private static String form(String... pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		}
		return form.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			data.write(buffer, 0, n);
		in.close();
		return new String(data.toByteArray(), StandardCharsets.UTF_8);
	}
}
