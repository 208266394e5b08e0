/*
 * Fetches SIP domains and UC domains by posting the caller's JSON to two paths under
 * AppConfig.BASE_URL through the inherited post. The request code and callback pass through
 * unchanged, so the caller can match each reply.
 */
package com.obvavel.telephony.roamapp.activity.service;

import android.content.Context;

import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import org.json.JSONObject;

public class DomainService extends HttpApiClient {

    public DomainService(Context context) {
        super(context);
    }

    public void getSipDomains(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/sip_domain_gets"), requestJson, requestCode, callback);
    }

    public void getUcDomains(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/uc_domain_gets"), requestJson, requestCode, callback);
    }

}
