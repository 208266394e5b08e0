/*
 * Builds the request on the caller's thread and handles the reply in an HTTP callback. The only
 * state kept is the context and the handler passed in. Only a reply with error number 0 and
 * attributes present changes the local store and notifies the handler.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.activity.service.HistoryService;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.CallRecordRDO;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.will.http.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the call records of one number from the server: asks call_gets for the records newer than
 * the latest server id stored for the number, stores them, then sends message 1376 to the handler.
 */
public class ConfigApplier {

    private final Context context;
    /**
     * Receives message 1376 after records are saved; it gets nothing when the reply is rejected or
     * cannot be parsed.
     */
    private final Handler presenter;

    public ConfigApplier(Context context, Handler presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void syncCallRecords(String phone) {
        JSONObject params = SessionManager.getInstance().buildJsonParams();
        try {
            params.put("phone", phone);
            params.put("serverid", CommunicationDao.getInstance().getCallRecordServerId(phone));
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }
        // The tag is this object's hash code, so every request from one ConfigApplier shares it.
        new HistoryService(context).getCallRecords(params, hashCode(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                UCResponse<CallRecordRDO> response = GsonUtils.fromJson(result, new TypeToken<UCResponse<CallRecordRDO>>() {
                });
                if (response != null && response.getErrorNo() == 0 && response.getAttributes() != null) {
                    CommunicationDao.getInstance().saveCallRecords(response.getAttributes().callRecords);
                    presenter.sendEmptyMessage(1376);
                }
            }
        });
    }
}
