/*
 * dispatch is the producer: it parses the reply text, chooses config or Wi-Fi list from the shape
 * of "result", and broadcasts only when it found one of them. Each BoxReceiver instance is a
 * consumer, added to LocalBroadcastManager by register and removed by unregister. Because the
 * extras say which kind arrived, one BoxListener handles both. Every registered receiver gets
 * every reply, whichever box sent it.
 */
package com.obvavel.telephony.roamapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the boxes' SIP replies to the screens that asked: dispatch reads a reply
 * {"id":n,"result":...} and sends it as a local broadcast, which every registered BoxReceiver passes
 * to its listener on the main thread.
 */
public class BoxReceiver extends BroadcastReceiver {

    private static final String ACTION = "com.obvavel.telephony.roamapp.BOX_REPLY";

    public interface BoxListener {
        void onConfigReceived(RoamBoxConfigBean config);

        void onWifiListReceived(List<String> wifiNames);
    }

    private final Context context;
    private final BoxListener listener;

    public BoxReceiver(Context context, BoxListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * A result object is the box's config (devid taken from the sender when missing), a result
     * array its Wi-Fi list; any other text is dropped.
     */
    public static void dispatch(Context context, String devid, String text) {
        Intent intent = new Intent(ACTION);
        try {
            // Text that is not a JSON object throws and is caught below. opt gives null for a
            // missing "result", so such a reply falls to the last else and is dropped.
            Object result = new JSONObject(text).opt("result");
            if (result instanceof JSONObject) {
                // A reply {"id":3,"result":{"devid":""}} from devid "B1" yields a config whose
                // devid is "B1".
                RoamBoxConfigBean config = GsonUtils.fromJsonType(result.toString(), RoamBoxConfigBean.class);
                if (StringUtil.isEmpty(config.devid)) {
                    config.devid = devid;
                }
                intent.putExtra("config", config);
            } else if (result instanceof JSONArray) {
                ArrayList<String> wifiNames = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) result).length(); i++) {
                    // optString turns each element into text, so numbers in the array arrive as
                    // strings.
                    wifiNames.add(((JSONArray) result).optString(i));
                }
                intent.putStringArrayListExtra("wifis", wifiNames);
            } else {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a config intent carries "config". Any other intent is taken as the Wi-Fi list,
        // which dispatch always sets when it broadcasts without a config.
        if (intent.hasExtra("config")) {
            listener.onConfigReceived((RoamBoxConfigBean) intent.getSerializableExtra("config"));
        } else {
            listener.onWifiListReceived(intent.getStringArrayListExtra("wifis"));
        }
    }
}
