/*
 * Builds one Apache DefaultHttpClient the first time it is asked for and hands that same instance
 * to every later caller. The synchronized getter stops two threads from each building a client.
 * The thread-safe connection manager lets the shared client serve several threads at once. Plain
 * http goes to port 80 and https to 443.
 */
package com.mobile.connect.util;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client of Mobile Connect: one client, shared by the request and status threads.
 */
public final class HttpUtils {

    /**
     * Used as both the connect timeout and the socket read timeout, so a request gives up after 30
     * s without an answer.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Null until the first getHttpClient call, and written only inside that synchronized method.
     */
    private static DefaultHttpClient _client;

    private HttpUtils() {
    }

    public static synchronized DefaultHttpClient getHttpClient() {
        if (_client == null) {
            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            final HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
            _client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return _client;
    }
}
