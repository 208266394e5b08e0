/*
 * Reports audio quality and packet counters of a finished call to the server. reportCallStats
 * reads the call log and acts only on calls whose status is Success. It builds a JSON body from
 * the session user id, the call id, the average quality and the cumulative audio counters, then
 * posts it.
 */
package com.obvavel.telephony.roamapp.activity.service;

import android.content.Context;

import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCallStats;

public class CallStatsService extends HttpApiClient {

    public CallStatsService(Context context) {
        super(context);
    }

    // Reports statistics of successful calls
    public void reportCallStats(LinphoneCall call) {
        LinphoneCallLog callLog = call.getCallLog();
        if (callLog.getStatus() == LinphoneCallLog.CallStatus.Success) {
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("userid", SessionManager.getInstance().getUserId());
                requestJson.put("call_id", callLog.getCallId());
                requestJson.put("average_quality", call.getAverageQuality());
                // All the counters come from the call's audio stats and are cumulative over the
                // whole call.
                LinphoneCallStats stats = call.getAudioStats();
                requestJson.put("late_packets", stats.getLatePacketsCumulativeNumber());
                requestJson.put("loss_packets", stats.getLossPacketsCumulativeNumber());
                requestJson.put("discard_packets", stats.getDiscardPacketsCumulativeNumber());
                requestJson.put("recv_packets", stats.getRecvPacketsCumulativeNumber());
                requestJson.put("sent_packets", stats.getSentPacketsCumulativeNumber());
                requestJson.put("recv_bytes", stats.getRecvBytesCumulativeNumber());
                requestJson.put("sent_bytes", stats.getSentBytesCumulativeNumber());
                // The request code is this object's hashCode and the callback is null, so no
                // response is handled here; a JSONException while building the body is printed and
                // nothing is sent.
                post(AppConfig.BASE_URL.concat("/om/services/callstats_report"), requestJson, hashCode(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
