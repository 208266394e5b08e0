/* Stand-in for the unserved AMap location library: the web page's location helper does nothing. */
package com.amap.api.location;

import android.content.Context;
import android.webkit.WebView;

public class AMapLocationClient {
    public AMapLocationClient(Context context) {
    }

    public void startAssistantLocation(WebView webView) {
    }

    public void stopAssistantLocation() {
    }
}
