/* Stand-in for the unserved com.will network library: the result callback every request type shares. */
package com.will.net.callback;

import java.util.Map;

public interface ResultCallback {
    void onSuccess(String result);

    void onFailure(Map<String, ?> errors);
}
