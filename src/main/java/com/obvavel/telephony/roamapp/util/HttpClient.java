/*
 * Adds a static helper that sends a JSON POST through HttpApiClient's shared client and returns at
 * once.
 */
package com.obvavel.telephony.roamapp.util;

import com.obvavel.telephony.roamapp.net.HttpApiClient;

import org.json.JSONObject;

import okhttp3.Callback;

/**
 * Posts JSON to the app server and hands the raw reply to an OkHttp callback (see ApiCallback).
 */
public class HttpClient extends HttpApiClient {

    /**
     * Private, so the class is used only through its static method.
     */
    private HttpClient() {
        super(null);
    }

    public static void request(String url, JSONObject body, int tag, Callback callback) {
        // enqueue runs the call asynchronously, and OkHttp invokes the callback on its own worker
        // thread, not the UI thread.
        CLIENT.newCall(request(url).tag(tag).post(okhttp3.RequestBody.create(JSON, body.toString())).build()).enqueue(callback);
    }
}
