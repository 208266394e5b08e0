/*
 * Loads the page named in the launch bundle into one WebView with JavaScript on, titled from the
 * same bundle. Setting a plain WebViewClient keeps link navigation inside this WebView instead of
 * handing it to another app. That is what lets onBackPressed walk back through the visited pages
 * before closing the screen.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

/**
 * Shows a web page: extras "title" (header text) and "url". Back goes back in the page history
 * first.
 */
public class WebViewActivity extends BaseHeaderActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        // Read from the bundle passed to initWithBundle, not from the intent directly.
        headerLayout.setTitle(bundle.getString("title"), 18, getResources().getColor(R.color.black));
        webView = (WebView) findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, tapped links would open outside the app and there would be no history
        // to go back through.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("url"));
    }

    @Override
    public void onBackPressed() {
        // Back goes one page back while there is history; only on the first page does it close the
        // screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setLightMode(this);
    }
}
