/*
 * Wraps HttpApiClient.post for two kinds of endpoint. The box methods all go through call, which
 * builds the JSON-RPC envelope with a method name and positional params, numbered from a static
 * counter. Callers pass the full box URL, including any auth token. The server methods post the
 * caller's JSON to fixed paths under BASE_URL. requestCode and the callback always pass straight
 * through to post.
 */
package com.obvavel.telephony.roamapp.activity.service;

import android.content.Context;

import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RoamBox requests. The 2G box's own JSON-RPC service is reached at the URLs the callers build
 * from the Wi-Fi gateway (rpc/auth, rpc/roambox?auth=token, rpc/sys?auth=token); each call posts
 * {"id","method","params"} and the box answers {"id","result"}. Binding, unbinding and the number
 * check go to AppConfig.BASE_URL with the caller's JSON unchanged.
 */
public class ApiClient extends HttpApiClient {

    /** The box's login, fixed in its firmware. */
    private static final String BOX_USER = "root";
    private static final String BOX_PASSWORD = "admin";

    /**
     * Shared by every instance and never reset, so ids rise across all box calls for the life of
     * the process.
     */
    private static int requestId = 0;

    public ApiClient(Context context) {
        super(context);
    }

    /** Logs in at the auth URL; the result is the token to append after "?auth=". */
    public void login(String url, int requestCode, HttpCallback callback) {
        // Params are [user, password] from the constants above; the caller supplies the auth URL.
        call(url, "login", new JSONArray().put(BOX_USER).put(BOX_PASSWORD), requestCode, callback);
    }

    /** The box's whole configuration (RoamBoxConfigBean) as result. */
    public void getConfig(String url, int requestCode, HttpCallback callback) {
        // Methods without arguments still send an empty params array, never a missing field.
        call(url, "get_all", new JSONArray(), requestCode, callback);
    }

    /** Reboots the box through the sys URL; result "true". */
    public void reboot(String url, int requestCode, HttpCallback callback) {
        call(url, "reboot", new JSONArray(), requestCode, callback);
    }

    /** [ssid, password, lan_ip, channel(, disabled, hidden)]; result "true". */
    public void setLan(String url, JSONArray params, int requestCode, HttpCallback callback) {
        call(url, "set_lan", params, requestCode, callback);
    }

    /** ["line", "dhcp"], ["line", "static", ip, gateway, netmask, dns(, dns2)] or ["line", "pppoe", user, password]; result "true". */
    public void setWan(String url, JSONArray params, int requestCode, HttpCallback callback) {
        call(url, "set_wan", params, requestCode, callback);
    }

    /** [phone, username, domain, devtype, transport, password, phone2]; result "true". */
    public void setPhone(String url, JSONArray params, int requestCode, HttpCallback callback) {
        call(url, "set_phone", params, requestCode, callback);
    }

    public void bindRoamBox(JSONObject requestJson, int requestCode, HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/touch_bind"), requestJson, requestCode, callback);
    }

    public void unbindRoamBox(JSONObject requestJson, int requestCode, HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/touch_unbind"), requestJson, requestCode, callback);
    }

    /** Tells which box holds "phone" / "phone2": attributes {devid, is_self}. */
    public void checkRoamBoxPhone(JSONObject requestJson, int requestCode, HttpCallback callback) {
        post(AppConfig.BASE_URL.concat("/uc/services/touch_phone_check"), requestJson, requestCode, callback);
    }

    private void call(String url, String method, JSONArray params, int requestCode, HttpCallback callback) {
        JSONObject request = new JSONObject();
        try {
            // Pre-increment makes the first id 1; the third box call in a process sends id 3.
            request.put("id", ++requestId);
            request.put("method", method);
            request.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(url, request, requestCode, callback);
    }
}
