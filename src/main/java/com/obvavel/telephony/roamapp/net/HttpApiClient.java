/*
 * Every call builds its request through request(), which reads the session headers fresh each
 * time. The call is then enqueued on one shared OkHttpClient, and handOn adapts the result. post
 * sends a JSON body and tags the request with requestCode; get appends the map as query
 * parameters. Results reach the HttpCallback on OkHttp's worker thread, so UI work has to be moved
 * to the main thread by the caller.
 */
package com.obvavel.telephony.roamapp.net;

import android.content.Context;

import com.obvavel.telephony.roamapp.base.SessionManager;
import com.will.http.callback.HttpCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP calls to the app server. Each request carries the app's User-Agent and the
 * session's Authorization header. The callback runs on OkHttp's thread: onSuccess gets the body of
 * a 2xx reply, onFailure a map of one entry, {"<HTTP code>":"<message>"}, or {"-1":"<error>"}
 * when the server could not be reached.
 */
public class HttpApiClient {

    /**
     * One client is shared by all instances, so its connection pool and dispatcher threads are
     * reused across calls.
     */
    protected static final OkHttpClient CLIENT = new OkHttpClient();

    protected static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected Context context;

    public HttpApiClient(Context context) {
        this.context = context;
    }

    /** errorNo 0 is the server's "ok". */
    public static boolean isSuccessCode(int errorNo) {
        return errorNo == 0;
    }

    /** Codes that mean the login is gone (session invalid, account gone): log in again. */
    public static boolean isAppErrorCode(int errorNo) {
        // Only these two values count as a lost login. Any other non-zero errorNo is an ordinary
        // failure.
        return errorNo == 1101 || errorNo == 1021;
    }

    protected static Request.Builder request(String url) {
        // The headers are read from SessionManager when each request is built, so a request made
        // after login carries the new Authorization value.
        SessionManager session = SessionManager.getInstance();
        return new Request.Builder().url(url)
                .header("User-Agent", session.getUserAgent())
                .header("Authorization", session.getAuthorizationHeader());
    }

    public void post(String url, JSONObject body, int requestCode, HttpCallback callback) {
        // requestCode is stored as the request's tag and can be read back from the Call's request.
        Request request = request(url).tag(requestCode).post(RequestBody.create(JSON, body.toString())).build();
        CLIENT.newCall(request).enqueue(handOn(callback));
    }

    public void get(String url, Map<String, String> query, HttpCallback callback) {
        // url must be an absolute http or https URL, because HttpUrl.parse returns null for
        // anything else.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // addQueryParameter percent-encodes both keys and values.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        CLIENT.newCall(request(builder.build().toString()).get().build()).enqueue(handOn(callback));
    }

    private static Callback handOn(final HttpCallback callback) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // String.valueOf turns a null exception message into "null", so the map always
                    // has a value.
                    callback.onFailure(Collections.singletonMap("-1", String.valueOf(e.getMessage())));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body in full also closes the response, so the connection is released
                // even when there is no callback.
                String body = response.body().string();
                if (callback == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    // A 404, for example, becomes {"404": "Not Found"}. The message is the status
                    // line's reason phrase, which can be empty under HTTP/2.
                    callback.onFailure(Collections.singletonMap(String.valueOf(response.code()), response.message()));
                }
            }
        };
    }
}
