/*
 * Builds one JSON command per box operation and passes it with the caller's HttpCallback to the
 * BLEClientManager singleton, which connects first if needed and reports the reply or an error
 * code. Every command carries userid, devid and method; some add a params array.
 * BLEClientManager.initialize must have run before construction, because the constructor calls
 * getInstance.
 */
package com.obvavel.telephony.roamapp.ble;

import android.content.Context;

import com.will.net.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamBoxCommands {
	
	private BLEClientManager manager;
	private Context context;
	
	public RoamBoxCommands(Context context){
		this.context = context;
		// Throws IllegalStateException if BLEClientManager.initialize has not run.
		manager = BLEClientManager.getInstance();
	}
	
	/**
	 * devId is the id after the name prefix; an empty one fails at once with 404.
	 */
	public void connect(String devId, final HttpCallback callback){
		manager.connectDevice(devId, callback);
	}
	
	public void getAllDevices(String userId, String devId, final HttpCallback callback) {

		JSONObject json = new JSONObject();
	    try {
			json.put("userid", userId);
			json.put("devid", devId);
			json.put("method", "get_all");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    // The devid value chooses the box; if it is not connected the manager connects first and
	    // then sends.
	    manager.sendCommand(json, callback);
	    
	}

    /**
     * set_lan, set_wan and set_phone pass the caller's params array unchanged.
     */
    public void setLan(String userId, String devId, JSONArray params, final HttpCallback callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("devid", devId);
            json.put("method", "set_lan");
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.sendCommand(json, callback);

    }

    public void setWan(String userId, String devId, JSONArray params, final HttpCallback callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("devid", devId);
            json.put("method", "set_wan");
            json.put("params", params);    
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.sendCommand(json, callback);

    }
    
    public void setPhone(String userId, String devId, JSONArray params, final HttpCallback callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("devid", devId);
            json.put("method", "set_phone");
            json.put("params", params);    
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.sendCommand(json, callback);

    }
    
    public void getWifis(String userId, String devId, final HttpCallback callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("devid", devId);
            json.put("method", "get_wifis");    
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.sendCommand(json, callback);

    }
    
    public void reboot(String userId, String devId, JSONArray params, final HttpCallback callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("devid", devId);
            json.put("method", "reboot");    
            json.put("params", params);    
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.sendCommand(json, callback);

    }
    
    /**
     * Same as reboot with an empty params array.
     */
    public void rebootDefault(String userId, String devId, final HttpCallback callback) {
        reboot(userId,devId,new JSONArray(),callback);
    }
    
    /**
     * Sends the box's reset method with no params; this is separate from BLEClientManager.reset,
     * which only restarts local BLE state.
     */
    public void reset(String userId, String devId, final HttpCallback callback) {

        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("devid", devId);
            json.put("method", "reset");                
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.sendCommand(json, callback);

    }
    
    /**
     * params becomes [1 or 0 for state, mode]; for example state true and mode 2 give [1,2].
     */
    public void setMobile(final String userId, final String devId, final boolean state, final int mode, final HttpCallback callback) {
    	JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("devid", devId);
            JSONArray params = new JSONArray();
            json.put("method", "set_mobile");
            params.put(state ? 1: 0);
            params.put(mode);
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.sendCommand(json, callback);
    }
    
    /**
     * Sends touch_unbind with an empty params array.
     */
    public void unbindTouch(final String userId, final String devId, final HttpCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("devid", devId);
            JSONArray params = new JSONArray();
            json.put("method", "touch_unbind");
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.sendCommand(json, callback);
        

    }
}
