package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' PendingResult (Play services is a host service on the device): a call whose
 * result is worked out on a thread of its own and handed to the callback on the looper of the thread that set it.
 */
public abstract class PendingResult<R> {
    public void setResultCallback(final ResultCallback<? super R> callback) {
        final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = compute();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, "PendingResult").start();
    }

    /** Works the result out; called off the main thread. */
    protected abstract R compute();
}
