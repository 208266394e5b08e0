/*
 * Reads, adds and removes blacklist entries by posting the caller's JSON to three paths under
 * AppConfig.BASE_URL through the inherited post. The class builds no payload and handles no
 * response; requestCode and callback go to post unchanged, so one callback can tell the three
 * replies apart by code.
 */
package com.obvavel.telephony.roamapp.activity.service;

import android.content.Context;

import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import org.json.JSONObject;

public class BlacklistService extends HttpApiClient {

    public BlacklistService(Context context) {
        super(context);
    }

    public void getBlacklist(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/blacklist_get"), requestJson, requestCode, callback);
    }

    public void addToBlacklist(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/blacklist_add"), requestJson, requestCode, callback);
    }

    public void removeFromBlacklist(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/blacklist_delete"), requestJson, requestCode, callback);
    }

}
