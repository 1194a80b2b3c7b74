package com.cyridor.services;

import android.os.Handler;
import android.os.Looper;

import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * JSON requests to the dispatch backend that ServiceSetup names, made off the main thread. Every JSON answer (an
 * {"error": code} one too) reaches the listener's onResponse on the main looper; a request that fails on the network or
 * with an answer that isn't JSON goes to the NetErrorHandler and the listener's onFailure.
 */
public class DispatchService {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** GET of path (with its query) when body is null, else POST of the body. */
    public static void request(final String path, final JSONObject body, final NetErrorHandler errorHandler,
                               final JSONResponseListener listener) {
        final String url = ServiceSetup.getBaseUrl() + path;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUriRequest request;
                    if (body == null) {
                        request = new HttpGet(url);
                    } else {
                        HttpPost post = new HttpPost(url);
                        StringEntity entity = new StringEntity(body.toString(), "UTF-8");
                        entity.setContentType("application/json");
                        post.setEntity(entity);
                        request = post;
                    }
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    String text = EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (!text.trim().startsWith("{"))
                        throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + ": " + text);
                    final JSONObject json = new JSONObject(text);
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(json, path);
                        }
                    });
                } catch (final Exception e) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorHandler != null)
                                errorHandler.onNetError(url, e);
                            listener.onFailure(e, path);
                        }
                    });
                }
            }
        });
    }
}
