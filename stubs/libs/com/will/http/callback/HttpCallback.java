/* Stand-in for the unserved com.will network library: the concrete request callback, no-op by default. */
package com.will.http.callback;

import java.util.Map;

public class HttpCallback implements com.will.net.http.HttpCallback {
    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onFailure(Map<String, ?> errors) {
    }
}
