/* Stand-in for the unserved com.will network library: the request callback the box settings pages use. */
package com.will.network.callback;

public class RequestCallback extends com.will.http.callback.HttpCallback {
}
