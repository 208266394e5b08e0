/* Stand-in for the unserved com.will network library: the request callback under its short name. */
package com.will.a.b;

import com.will.http.callback.HttpCallback;

public class a_2 extends HttpCallback {
}
