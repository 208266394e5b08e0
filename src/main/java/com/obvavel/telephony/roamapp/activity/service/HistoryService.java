/*
 * Reads and deletes call and message history by posting the caller's JSON to paths under
 * AppConfig.BASE_URL through the inherited post. Reads work at two levels: groups (getCallGroups,
 * getMessageGroups) and single records (getCallRecords, getMessages). Deletes cover call messages,
 * a message group or a call group. No method builds its own payload, so field names are the
 * caller's concern.
 */
package com.obvavel.telephony.roamapp.activity.service;

import android.content.Context;

import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import org.json.JSONObject;

public class HistoryService extends HttpApiClient {

    public HistoryService(Context context) {
        super(context);
    }

    /**
     * Each method differs only in its path; a shared callback tells the replies apart by the
     * request code it was given.
     */
    public void getCallGroups(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/call_group_gets"), requestJson, requestCode, callback);
    }

    public void getMessageGroups(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/message_group_gets"), requestJson, requestCode, callback);
    }

    public void getCallRecords(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/call_gets"), requestJson, requestCode, callback);
    }

    public void getMessages(final JSONObject requestJson, final int requestCode, final HttpCallback
            callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/message_gets"), requestJson, requestCode, callback);
    }

    public void deleteCallMessages(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/call_message_delete"), requestJson, requestCode, callback);
    }

    public void deleteMessageGroup(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/message_group_delete"), requestJson, requestCode, callback);
    }

    public void deleteCallGroup(final JSONObject requestJson, final int requestCode, final
    HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/call_group_delete"), requestJson, requestCode, callback);
    }

}
