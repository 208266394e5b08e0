/*
 * Loads homepage data and checks for a RoamChat upgrade by posting the caller's JSON to two paths
 * under AppConfig.BASE_URL through the inherited post. The request code and callback pass through
 * unchanged, so one callback can serve both requests.
 */
package com.obvavel.telephony.roamapp.activity.service;

import android.content.Context;

import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import org.json.JSONObject;

public class HomepageService extends HttpApiClient {

    public HomepageService(Context context) {
        super(context);
    }

    public void getHomepage(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/homepage_gets"), requestJson, requestCode, callback);
    }

    public void checkRoamChatUpgrade(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/roamchat_upgrade_check"), requestJson, requestCode, callback);
    }

}
