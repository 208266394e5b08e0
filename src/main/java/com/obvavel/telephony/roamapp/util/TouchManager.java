/*
 * Keeps the app's view of the user's boxes and their cellular state, and pushes it to registered
 * TouchListeners. One instance polls the server for the box list on its own thread. The HTTP
 * callback posts codes to a WeakHandler; onMessage then reports connected or disconnected, or
 * registers a chat listener and sends a get_all request to the selected box over Linphone chat.
 * The box's reply reaches configListener, which fills the cached SIM and signal fields and stops
 * polling. refresh replays the latest state.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.os.Message;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.ApiCallback;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.bean.TouchDBModel;
import com.obvavel.telephony.roamapp.bean.TouchRDO;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.receiver.BoxReceiver;
import com.obvavel.telephony.roamapp.handler.MessageCallback;
import com.obvavel.telephony.roamapp.handler.WeakHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

public class TouchManager implements MessageCallback{

	private Context context;
	/**
	 * Static, so every manager shares it. Polling fetches only while this is true, and within this
	 * class only configListener changes it, setting it false once a matching config arrives.
	 */
	public static boolean fetchPending = true;
	/**
	 * Counts fetches since the last accepted config. PollingTask stops fetching at three, and
	 * configListener resets it to 0.
	 */
	public static int fetchAttempts = 0;
	public WeakHandler<TouchManager> handler;

	private RoamBoxConfigBean config;
	/**
	 * Holds -1 before any result and after a config arrives, 1 after the empty-list connected
	 * message, and 2 after a disconnect message. refresh reads it only when no config is cached.
	 */
	private int lastState = -1;

	public interface TouchListener {
		void onConnected();

		void onDisconnected();

		void onStateChanged(boolean is4g, boolean dualSim, boolean singleSimPresent, boolean sim1Present, boolean sim2Present, int singleSignal, int sim1Signal, int sim2Signal,
							String operator, String operatorText, String operator2, boolean wirelessWan);
	}

	private ArrayList<TouchListener> listeners = null;

	public TouchManager(Context context) {
		this.context = context;
		handler = new WeakHandler<>(this);
		// The manager is the instance before its thread first checks that, or the thread ends at once.
		instance = this;
		new Thread(new PollingTask()).start();
	}

	@Override
	public void onMessage(Message msg) {
		// The codes come from requestTouches: 1305 for a non-empty box list, 1405 for an empty
		// list, and 1406 for a not-logged-in answer or a network error.
		switch (msg.what) {
			case 1305:
				registerChatListener();
				break;

			case 1406:
				lastState = 2;
				notifyDisconnected();
				break;

			case 1405:
				notifyConnected();
				lastState = 1;
				break;
		}
	}

	// Object keeping our unique instance
	private static volatile TouchManager instance = null;
	public static byte[] lock = new byte[0];

	// Static method to call in order to get instance
	public static TouchManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new TouchManager(context);
			}
		}
		return instance;
	}

	/**
	 * Replays the current state. An empty box list counts as connected, a cached config replays
	 * the stored fields, and otherwise lastState decides; at -1 nothing is sent.
	 */
	public void refresh() {
		if(RoamApplication.touchDbModels.isEmpty()){
			notifyConnected();
		}else{
			if(config != null){
				notifyStateChanged(is4g, dualSim, singleSimPresent, sim1Present, sim2Present, singleSignal, sim1Signal, sim2Signal, operator, operatorText, operator2, wirelessWan);
			}else{
				if(lastState == 1){
					notifyConnected();
				}else if(lastState == 2){
					notifyDisconnected();
				}
			}
		}
	}

	public void addListener(TouchListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<TouchListener>();
		}
		if (listeners.contains(listener)) {
			return;
		}
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(TouchListener listener) {
		if (listeners == null) {
			return;
		}
		if (listener == null) {
			return;
		}
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void notifyConnected() {

		if (listeners == null) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			TouchListener it = listeners.get(i);
			if (it != null) {
				it.onConnected();
			}
		}

	}

	public void notifyDisconnected() {
		if (listeners == null) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			TouchListener it = listeners.get(i);
			if (it != null) {
				it.onDisconnected();
			}
		}
	}

	/**
	 * The last state derived from a box config, which refresh replays. Before any config these
	 * defaults apply, with is4g true and no SIM present.
	 */
	private boolean is4g = true;
	private boolean dualSim = false;
	private boolean singleSimPresent = false;
	private boolean sim1Present = false;
	private boolean sim2Present = false;
	private int singleSignal = 0;
	private int sim1Signal = 0;
	private int sim2Signal = 0;
	private String operator = "";
	private String operatorText = "";
	private String operator2 = "";
	private boolean wirelessWan = false;


	public void notifyStateChanged(boolean is4g, boolean dualSim, boolean singleSimPresent, boolean sim1Present, boolean sim2Present, int singleSignal, int sim1Signal, int sim2Signal,
								   String operator, String operatorText, String operator2, boolean wirelessWan){
		if (listeners == null) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			TouchListener it = listeners.get(i);
			if (it != null) {
				it.onStateChanged(is4g, dualSim, singleSimPresent, sim1Present, sim2Present, singleSignal, sim1Signal, sim2Signal, operator, operatorText, operator2, wirelessWan);
			}
		}
	}

	/**
	 * Clears the static reference, which also ends this manager's polling thread, and removes its
	 * chat listener; the next getInstance builds a new manager with its own thread.
	 */
	public void release() {
		if (instance != null) {
			synchronized (lock) {
				if (instance != null) {
					instance = null;
					LinphoneManager.removeListener(chatListener);
				}
			}
		}
	}

	class PollingTask implements Runnable {

		@Override
		public void run() {
			// The comparison is by identity, so a cleared or replaced instance stops this loop,
			// but only after the current sleep of up to 10 s.
			while (instance == TouchManager.this) {
				// At most three fetches, ten seconds apart, while fetchPending stays true. Between
				// checks the thread sleeps half a second.
				long pause = 500;
				if (fetchPending && fetchAttempts < 3) {
					// The counter is static, so the three attempts cover all managers until a
					// config resets it. Attempts 1, 2 and 3 each fetch and then wait 10 s; after
					// that the thread only sleeps 500 ms at a time.
					fetchAttempts++;
					fetchTouches();
					pause = 10000;
				}
				try {
					Thread.sleep(pause);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private void fetchTouches() {
		requestTouches();
	}


	public void requestTouches() {

		JSONObject params = SessionManager.getInstance().buildJsonParams();
		String url = AppConfig.BASE_URL.concat("/uc/services/touch_gets");

		// hashCode tags the request. The callback hands its results to the handler rather than
		// calling listeners directly. A response that is neither a success nor a not-logged-in
		// answer posts nothing.
		HttpClient.request(url, params, hashCode(), new ApiCallback<TouchRDO>(new com.google.gson.reflect.TypeToken<UCResponse<TouchRDO>>(){}) {

			@Override
			public void onSuccess(int responseCode, UCResponse<TouchRDO> response) {
				if(isSuccess()){
					// The list goes into a static application field that refresh,
					// registerChatListener and configListener all read.
					RoamApplication.touchDbModels = response.getAttributes().getTouchs();
					if(RoamApplication.touchDbModels.isEmpty()){
						handler.sendEmptyMessage(1405);
					}else{
						handler.sendEmptyMessage(1305);
					}
				}else if(isNotLoggedIn()){
					handler.sendEmptyMessage(1406);
				}
			}

			@Override
			public void onError(IOException e) {
				handler.sendEmptyMessage(1406);
			}
		});

	}

	LinphoneChatMessage.LinphoneChatMessageListener chatListener = new LinphoneChatMessage.LinphoneChatMessageListener(){

		@Override
		public void onLinphoneChatMessageFileTransferProgressChanged(
				LinphoneChatMessage message, LinphoneContent content, int offset, int total) {

		}

		@Override
		public void onLinphoneChatMessageFileTransferReceived(
				LinphoneChatMessage message, LinphoneContent content,
				LinphoneBuffer buffer) {

		}

		@Override
		public void onLinphoneChatMessageFileTransferSent(
				LinphoneChatMessage message, LinphoneContent content, int offset,
				int total, LinphoneBuffer buffer) {

		}

		@Override
		public void onLinphoneChatMessageStateChanged(
				LinphoneChatMessage message, LinphoneChatMessage.State state) {

			// Only the exact get_all request sent by registerChatListener counts here. If that
			// request is not delivered, listeners are told the box is disconnected.
			if (message.getText().equals("{\"method\":\"get_all\",\"params\":[]}")) {
				if (state == LinphoneChatMessage.State.NotDelivered) {
					notifyDisconnected();
				}
			}

		}
	};

	private void registerChatListener(){

		LinphoneManager.addListener(chatListener);

		// The list is non-empty here, because 1305 is posted only then. The first box is the
		// default, and a box whose devId equals the stored choice replaces it; with duplicate
		// devIds the last one wins. When no choice was stored, the loop still compares against the
		// empty value read earlier.
		TouchDBModel selectedBox = RoamApplication.touchDbModels.get(0);

		String showTouchId = AppPreferences.getStatusbarShow(context.getApplicationContext());
		if(StringUtil.isEmpty(showTouchId)){
			AppPreferences.setStatusbarShow(context.getApplicationContext(), selectedBox.getDevId());
		}
		for (int i = 0; i < RoamApplication.touchDbModels.size(); i++) {
			if(RoamApplication.touchDbModels.get(i).getDevId().equals(showTouchId)){
				selectedBox = RoamApplication.touchDbModels.get(i);
			}
		}
		// The request is sent only when LinphoneActivity exists. It goes to the box's phone
		// number, or to phone2 when that is empty, under the name RoamBox-devId.
		if (LinphoneActivity.isInstantiated()) {
			String username = selectedBox.getPhone();
			if(StringUtil.isEmpty(selectedBox.getPhone())){
				username = selectedBox.getPhone2();
			}
			String boxName = "RoamBox" + "-" +selectedBox.getDevId();
			LinphoneActivity.instance().sendChatMessage(username, boxName, "{\"method\":\"get_all\",\"params\":[]}");
		}
	}

	/**
	 * Null becomes an empty string. A name that contains one of three Chinese carrier names is
	 * replaced by a localized resource string, and any other name passes through unchanged.
	 */
	private String translateOperator(Context context, String operator) {
		if (operator == null) {
			return "";
		}
		if (operator.contains("中国移动")) {
			operator = context.getResources().getString(R.string.china_mobile_m);
		} else if (operator.contains("中国联通")) {
			operator = context.getResources().getString(R.string.china_unicom_u);
		} else if (operator.contains("中国电信")) {
			operator = context.getResources().getString(R.string.china_telecom_t);
		}
		return operator;
	}

	/**
	 * Replaces the cached config without recomputing the derived fields, so refresh replays
	 * whatever the last configListener call set.
	 */
	public void setConfig(RoamBoxConfigBean config){
		this.config = config;
	}

	public BoxReceiver.BoxListener configListener = new BoxReceiver.BoxListener() {
		@Override
		public void onConfigReceived(RoamBoxConfigBean configBean) {

			// A new config clears lastState, so refresh then relies on the config or the box list
			// rather than on an older connect or disconnect.
			lastState = -1;

			System.out.println("-----获取Acme配置成功了???--model" + configBean);


			String selectedDevId = AppPreferences.getStatusbarShow(context.getApplicationContext());
			// With no stored choice the first box becomes the selection, which needs touchDbModels
			// to hold at least one entry.
			if(StringUtil.isEmpty(selectedDevId)){
				selectedDevId = RoamApplication.touchDbModels.get(0).getDevId();
				AppPreferences.setStatusbarShow(context.getApplicationContext(), selectedDevId);
			}
			// A config from another box is ignored. A null config, or one from the selected box,
			// stops polling and replaces the cached config.
			if(configBean == null || configBean.devid.equals(selectedDevId)){
				fetchPending = false;
				fetchAttempts = 0;
				config = configBean;
				// With a null config listeners get onDisconnected, and refresh then sends nothing
				// until lastState changes.
				if(configBean != null){
					//更新界面
					is4g = configBean.isType4g();
					dualSim = configBean.dualsim;
					wirelessWan = configBean.wan_type.equals("wireless");
					operator = configBean.operator;
					operator = translateOperator(context, operator);
					operatorText = configBean.operator;
					operatorText = translateOperator(context, operatorText);
					operator2 = configBean.operator2;
					operator2 = translateOperator(context, operator2);

					// When a SIM is absent only its present flag changes, so its signal value
					// stays as an earlier config left it.
					if(is4g){
						if(dualSim){
							// sim_status 1 means no SIM, so the ...Present flags are false then.
							if(configBean.sim_status == 1){
								sim1Present = false;
							}else{
								sim1Present = true;
								sim1Signal = configBean.signal_level;
							}
							if(configBean.sim_status2 == 1){
								sim2Present = false;
							}else{
								sim2Present = true;
								sim2Signal = configBean.signal_level2;
							}
						}else{
							if(configBean.sim_status == 1){
								singleSimPresent = false;
							}else{
								singleSimPresent = true;
								singleSignal = configBean.signal_level;
							}
						}
					}else{
						// Without 4G, a non-empty operator name alone marks a single SIM as
						// present.
						if(!StringUtil.isEmpty(configBean.operator)){
							singleSimPresent = true;
							singleSignal = configBean.signal_level;
						}else{
							singleSimPresent = false;
						}
					}

					notifyStateChanged(is4g, dualSim, singleSimPresent, sim1Present, sim2Present, singleSignal, sim1Signal, sim2Signal, operator, operatorText, operator2, wirelessWan);
				}else{
					//更新界面 no box
					notifyDisconnected();
				}
			}

		}

		@Override
		public void onWifiListReceived(List<String> result) {

		}
	};

}
