/*
 * Hosts a DWebView start page and gives page scripts the session's authorization header through
 * JsBridge. It also ties the host's bottom tab bar to the web history and reloads the start page
 * when a LogoutEvent arrives. initViews must run before initWithSavedState, because it creates the
 * location client that the later step uses. The host calls handleBackPress so that back steps
 * through web history first.
 */
package com.obvavel.telephony.roamapp.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amap.api.location.AMapLocationClient;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.MainTabActivity;
import com.obvavel.telephony.roamapp.base.BaseFragment;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

public class WorkFragment extends BaseFragment {

    private DWebView webView;
    private MainTabActivity hostActivity;

    /**
     * Created in initViews and used in initWithSavedState, so it must exist before that call. It
     * is stopped in onDestroy.
     */
    private AMapLocationClient locationClient;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_work;
    }

    @Override
    public void initViews() {
        super.initViews();
        hostActivity = (MainTabActivity) getBaseActivity();
        locationClient = new AMapLocationClient(getContext());
        // The isRegistered guard stops EventBus from rejecting a second registration if initViews
        // runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initWithSavedState(Bundle savedInstanceState) {
        super.initWithSavedState(savedInstanceState);
        webView = findViewById(R.id.web_view);
        // Needs the web view found just above, so it must stay after findViewById.
        locationClient.startAssistantLocation(webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A null namespace exposes JsBridge's methods to page scripts without a prefix.
        webView.addJavascriptObject(new JsBridge(), null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page is not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The tab bar shows only at the root of history. For example, one link deep makes
                // canGoBack true and hides it, and going back to the first page shows it again.
                if (!webView.canGoBack()) {
                    hostActivity.setBottomTabVisibility(View.VISIBLE);
                } else {
                    hostActivity.setBottomTabVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl("https://sdk.example/mwp");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != locationClient) {
            locationClient.stopAssistantLocation();
        }
    }

    /**
     * Returns true when it used the back press to go back one page. False tells the caller to
     * handle back itself.
     */
    public boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webLoad(LogoutEvent message) {
        // The null check covers an event that arrives before the web view is bound. It loads the
        // same page as the first load.
        if (webView != null) {
            webView.loadUrl("https://sdk.example/mwp");
        }
    }

    public static class JsBridge {
        @JavascriptInterface  // 返回 token
        public String getToken(Object msg) {
            // The argument is ignored. The value comes from the current session each time it is
            // called.
            return SessionManager.getInstance().getAuthorizationHeader();
        }
    }

}
