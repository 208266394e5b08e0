/*
 * Sends account requests for logout and user profile update by posting the caller's JSON to fixed
 * paths under AppConfig.BASE_URL through the inherited post. The request code and callback pass
 * straight through, so the caller matches each response by its code.
 */
package com.obvavel.telephony.roamapp.activity.service;

import android.content.Context;

import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import org.json.JSONObject;

public class AccountService extends HttpApiClient {

    public AccountService(Context context) {
        super(context);
    }

    public void logout(final JSONObject requestJson, final int requestCode, final HttpCallback
            callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/logout"), requestJson, requestCode, callback);
    }

    public void setUserProfile(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/user_profile_set"), requestJson, requestCode, callback);
    }

}
