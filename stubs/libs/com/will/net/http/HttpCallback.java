/* Stand-in for the unserved com.will network library: the callback type the BLE commands take. */
package com.will.net.http;

import com.will.net.callback.ResultCallback;

public interface HttpCallback extends ResultCallback {
}
