/* Stand-in for the unserved com.will network library: a request callback whose results arrive on the main thread. */
package com.will.network.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class HttpCallback extends com.will.http.callback.HttpCallback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccessOnMain(String result);

    public abstract void onFailureOnMain(Map<String, ?> errors);

    @Override
    public void onSuccess(final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnMain(result);
            }
        });
    }

    @Override
    public void onFailure(final Map<String, ?> errors) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailureOnMain(errors);
            }
        });
    }
}
