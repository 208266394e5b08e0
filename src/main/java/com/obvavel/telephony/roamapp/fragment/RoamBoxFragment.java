/*
 * Shows the user's bound boxes in two linked pagers, a cover-flow image strip and a pager of
 * status pages, and keeps each box's online and mobile-data state current. The list comes from the
 * account server in loadTouchList. Each box is then sent a get_all chat command, and the answers
 * arrive through BoxReceiver and fill in the models. A page action first records pendingAction and
 * currentModel. It then reaches the box through bleClient (models where isType4g() holds) or the
 * box's local HTTP RPC while the phone is on the box's Wi-Fi, and falls back to SIP chat commands
 * when those fail. Every async result is posted as a numbered message and resolved in onMessage,
 * which branches on pendingAction.
 */
package com.obvavel.telephony.roamapp.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.LinkagePager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.PopupWindowCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.RoamBoxAdvancedSettingActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxAutoInternetEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxHotspotEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxPPPoEEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxPhoneEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxSelectTypeActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxStaticIpEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxWifiEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxWirelessRelayEditActivity;
import com.obvavel.telephony.roamapp.activity.SelectWiFiActivity;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseFragment;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.bean.TouchDBModel;
import com.obvavel.telephony.roamapp.bean.TouchRDO;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.receiver.BoxReceiver;
import com.obvavel.telephony.roamapp.receiver.SignalReceiver;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.ArrowAnimUtil;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.SipUris;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.TouchManager;
import com.obvavel.telephony.roamapp.util.WifiHelper;
import com.obvavel.telephony.roamapp.view.AddBlacklistDialog;
import com.obvavel.telephony.roamapp.view.RoamBoxStatusView;
import com.obvavel.telephony.roamapp.view.RoamStatusView;
import com.obvavel.telephony.roamapp.view.SelectSimDialog;
import com.will.coverflow.CoverFlow;
import com.will.coverflow.core.LinkagePagerContainer;
import com.will.coverflow.core.PageItemClickListener;
import com.will.http.callback.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

public class RoamBoxFragment extends BaseFragment {

	private Button backButton;
	private TextView deviceNameText;
	private ImageView addButton;
	/**
	 * The options popup drops down from this view, not from the add button that toggles it.
	 */
	private View popAnchor;
	private PopupWindow optionsPopup;
	/**
	 * Holds the image pager that CoverFlow styles; updatePager links it both ways with viewPager,
	 * so a swipe on either pager moves the other.
	 */
	private LinkagePagerContainer pagerContainer;
	private LinkagePager viewPager;
	/**
	 * Backs both adapters and is indexed by selectedIndex. loadTouchList and the 1405 and 1406
	 * cases replace it as a whole, while 1378 removes entries in place.
	 */
	private List<TouchDBModel> devices = new ArrayList<TouchDBModel>();
	/**
	 * Reset to 0 by refreshDevices. It must stay below devices.size(), since updatePager, the
	 * title update and unbinding all call devices.get(selectedIndex).
	 */
	private int selectedIndex = 0; // 记录滑动后的当前页码
	/**
	 * A snapshot of devices.size() taken in updatePager and returned by both adapters' getCount,
	 * so any change to devices must be followed by updatePager.
	 */
	private int pageCount;
	private SignalReceiver networkReceiver;
	private DeviceAdapter pagerAdapter;
	private BoxReceiver statusMonitor;
	/**
	 * The latest full config from each box, keyed by devId. It is cleared at the start of every
	 * status round, so dispatchAction finds no entry for a box that has not answered the current
	 * round.
	 */
	private Map<String, RoamBoxConfigBean> configMap = new HashMap<>();
	/**
	 * Per-box mobile-data flag: 1 or 0 when confirmed by set_mobile, otherwise the value from the
	 * last config. updatePager copies it back onto the models so the switch state survives list
	 * reloads.
	 */
	private Map<String, Integer> dataEnabledMap = new HashMap<>();
	private ApiClient apiClient;
	/**
	 * The box the pending action targets. Every page handler sets it together with pendingAction
	 * before starting any async step.
	 */
	private TouchDBModel currentModel;
	private RoamBoxCommands bleClient;
	/**
	 * True only for a reboot the user asked for. chatListener reports reboot delivery only while
	 * it is set, so the reboots sent by rebootChangedDevices with false raise no toast.
	 */
	private boolean rebooting;
	/**
	 * At most one progress dialog is tracked. dismissLoading closes it and clears the field, and
	 * most result messages call dismissLoading.
	 */
	private RoamBoxSettingDialog loadingDialog;
	/**
	 * Holds one of the *_ACTION codes, or 0 before any action. It is read after every callback
	 * chain (1153, 1306, failure codes, dispatchAction, openEditPage), so it must be set before
	 * the chain starts.
	 */
	private int pendingAction = 0;
	private static final int ADVANCE_SETTING_ACTION = 4;

	private static final int TEST_INTERNET_ACTION = 1;
	private static final int CONFIG_WIFI_ACTION = 2;
	private static final int CONFIG_PHONE_ACTION = 3;
	private static final int REBOOT_BOX_ACTION = 5;
	private static final int CONFIG_RELAY_ACTION = 6;
	private static final int SET_MOBILE_ACTION = 7;
	private static final int SET_HOTSPOT_ACTION = 8;
	private static final int REBOOT_BOX_DEFAULT_ACTION = 9;
	/**
	 * The requested mobile-data state. It is sent by setMobileData or sendSetMobileCommand and
	 * stored in dataEnabledMap when the 1383 confirmation arrives.
	 */
	private boolean dataSwitchOn;
	private WifiHelper wifiHelper;
	private Handler uiHandler = new Handler();

	@Override
	public void initViews() {
		// configCallback receives each box's config answer. The receiver stays registered until
		// onDestroy unregisters it.
		statusMonitor = new BoxReceiver(getActivity().getApplicationContext(), configCallback);
		statusMonitor.register();
		apiClient = new ApiClient(getActivity().getApplicationContext());
		bleClient = new RoamBoxCommands(getActivity().getApplicationContext());
	}

	@Override
	public void initWithSavedState(Bundle savedInstanceState) {
		backButton = findViewById(R.id.id_toback);
		deviceNameText = findViewById(R.id.tv_device_name);
		addButton = findViewById(R.id.iv_add);
		popAnchor = findViewById(R.id.iv_show_popview);
		pagerContainer = findViewById(R.id.pager_container);
		viewPager = findViewById(R.id.pager);

		// Makes the next onResume fetch the list from the server instead of redrawing the cached
		// one.
		RoamApplication.reloadBoxList = true;
		registerNetworkReceiver(new SignalReceiver.SignalStateListener() {
			@Override
			public void onSignalInfoChanged(String networkType, boolean isDouble, boolean isSimCard, boolean isSimCard1,
					boolean isSimCard2, int simCardLevel, int simCard1Level, int simCard2Level, String simCardName,
					String simCard1Name, String simCard2Name) {
			}

			@Override
			public void onOperatorChanged(String networkType) {
			}

			// Runs on any connectivity change, whether the network came up or went down. Every box
			// is marked offline first (941), then the list is reloaded, and the boxes that answer
			// the new status round are marked online again.
			@Override
			public void onNetworkChanged(boolean connected) {
				presenter.sendEmptyMessage(941);
				loadTouchList();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_roambox;
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// Tapping a cover image selects the matching status page; the pager linkage moves the
		// image strip with it.
		pagerContainer.setPageItemClickListener(new PageItemClickListener() {
			@Override
			public void onItemClick(View clickItemView, int position) {
				viewPager.setCurrentItem(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_toback) {
			getActivity().finish();
		} else if (id == R.id.iv_add) {
			if (optionsPopup != null && optionsPopup.isShowing()) {
				optionsPopup.dismiss();
			} else {
				showOptionsPopup(popAnchor);
			}
		}
	}

	/**
	 * networkReceiver keeps only the latest receiver, and onDestroy unregisters that one.
	 */
	public void registerNetworkReceiver(SignalReceiver.SignalStateListener listener) {
		networkReceiver = new SignalReceiver(getActivity());
		networkReceiver.addListener(listener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 监听网络状态变化
		getActivity().registerReceiver(networkReceiver, filter);
	}

	/**
	 * Runs on a worker thread started by refreshDevices. It clears configMap, then sends get_all
	 * to "RoamBox-<devId>" for every box, passing the box's phone, or phone2 when phone is empty.
	 * Answers arrive through configCallback, and non-delivery arrives through chatListener as
	 * message 1221. An empty list sends nothing.
	 */
	private void sendStatusQueries() {
		configMap.clear();
		if (devices != null && devices.size() > 0) {
			// Asks the SIP core to recheck reachability before sending, so the messages are not
			// sent while the core believes the network is down.
			if (!LinphoneManager.getLc().isNetworkReachable()) {
				LinphoneManager.getInstance().updateNetworkReachability();
			}
			LinphoneManager.addListener(chatListener);
			for (TouchDBModel model : devices) {
				if (LinphoneActivity.isInstantiated()) {
					String phone = model.getPhone();
					if (StringUtil.isEmpty(model.getPhone())) {
						phone = model.getPhone2();
					}
					LinphoneActivity.instance().sendChatMessage(phone, "RoamBox-" + model.getDevId(),
							"{\"method\":\"get_all\",\"params\":[]}");
				}
			}
		}
	}

	/**
	 * Tells commands apart by comparing the outgoing message text exactly, or by prefix for
	 * set_mobile since that text carries parameters. It turns Delivered and NotDelivered into
	 * messages: get_all failure gives 1221 with the devId, reboot gives 1312 or 1313 (only while
	 * rebooting), reset gives 1381 or 1382, and set_mobile gives 1383 or 1384. Other states are
	 * ignored.
	 */
	LinphoneChatMessage.LinphoneChatMessageListener chatListener = new LinphoneChatMessage.LinphoneChatMessageListener() {
		@Override
		public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg,
				LinphoneChatMessage.State state) {
			String cmd = msg.getText();
			if (cmd.equals("{\"method\":\"get_all\",\"params\":[]}")) {
				if (state == LinphoneChatMessage.State.NotDelivered) {
					// Example: a recipient parameter "RoamBox-ab12" lowercases to a string
					// starting with "roambox-". substring(8) drops that 8-character prefix and
					// keeps "ab12" in its original case, because the substring is taken from the
					// non-lowercased string.
					String sipUri = SipUris.parseToParam(msg.getTo().asString());
					if (sipUri.toLowerCase().startsWith("roambox-")) {
						String devId = sipUri.substring(8);
						Message message = presenter.obtainMessage(1221, devId);
						presenter.sendMessage(message);
					}

				}

			} else if (cmd.equals("{\"method\":\"reboot\",\"params\":[]}")) {
				if (rebooting) {
					if (state == LinphoneChatMessage.State.NotDelivered) {
						presenter.sendEmptyMessage(1313);
					} else if (state == LinphoneChatMessage.State.Delivered) {
						presenter.sendEmptyMessage(1312);
					}
				}
			} else if (cmd.equals("{\"method\":\"reset\",\"params\":[]}")) {
				if (state == LinphoneChatMessage.State.NotDelivered) {
					presenter.sendEmptyMessage(1382);
				} else if (state == LinphoneChatMessage.State.Delivered) {
					presenter.sendEmptyMessage(1381);
				}
			} else if (cmd.startsWith("{\"method\":\"set_mobile\",\"params\":")) {
				if (state == LinphoneChatMessage.State.NotDelivered) {
					presenter.sendEmptyMessage(1384);
				} else if (state == LinphoneChatMessage.State.Delivered) {
					presenter.sendEmptyMessage(1383);
				}
			}

		}

		@Override
		public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage msg,
				LinphoneContent content, LinphoneBuffer buffer) {

		}

		@Override
		public void onLinphoneChatMessageFileTransferProgressChanged(
				LinphoneChatMessage msg, LinphoneContent content, int progress, int total) {

		}

		@Override
		public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage msg,
				LinphoneContent content, int offset, int size, LinphoneBuffer buffer) {

		}

	};

	/**
	 * Same as checkBoxWifi, but also shows a toast asking the user to join the box's Wi-Fi when
	 * the phone is not on it.
	 */
	private boolean isOnBoxWifi(TouchDBModel model) {
		return checkBoxWifi(model, true);
	}

	/**
	 * Strips the quotes around the current SSID, so "\"Box1\"" becomes "Box1", and compares it
	 * with the box's lanSsid. On a match it posts 1380, which builds the box's RPC URLs and logs
	 * in, and returns true. Callers then skip their own SIP fallback, because the 1380 chain will
	 * run the pending action.
	 */
	private boolean checkBoxWifi(TouchDBModel model, boolean toast) {
		wifiHelper = new WifiHelper(getActivity().getApplicationContext());
		String wifiSsid = wifiHelper.getSsid().replace("\"", "");
		if (wifiSsid.equals(model.getLanSsid())) {
			presenter.sendEmptyMessage(1380);
			return true;
		} else {
			if (toast) {
				ToastUtil.show(getActivity().getApplicationContext(),
						getString(R.string.connect_to_roam_box));
			}

			return false;
		}

	}

	/**
	 * Replaces any open dialog with a "connecting" dialog and leaves it open for the result
	 * handler. Success posts 1153, which runs pendingAction over the link; failure posts 1154,
	 * which falls back to SIP through dispatchAction.
	 */
	private void connectBle(String devId) {
		dismissLoading();
		loadingDialog = new RoamBoxSettingDialog(getActivity(),
				getString(R.string.roam_box_ble_connecting));
		loadingDialog.show();
		bleClient.connect(devId, new HttpCallback() {
			@Override
			public void onFailure(Map<String, ?> errorStatus) {
				super.onFailure(errorStatus);
				presenter.sendEmptyMessage(1154);
			}

			@Override
			public void onSuccess(String msg) {
				super.onSuccess(msg);
				presenter.sendEmptyMessage(1153);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Connectivity and ping checks block, so they run on a new thread. The flag is cleared at
		// once rather than after the load, so a failed load is not retried by later resumes. On
		// failure, 1406 shows the cached list instead.
		if (RoamApplication.reloadBoxList) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (WifiHelper.isNetworkConnected(getActivity().getApplicationContext())
							&& WifiHelper.isPingReachable()) {
						loadTouchList();
					} else {
						presenter.sendEmptyMessage(1406);
					}
				}
			}).start();
			RoamApplication.reloadBoxList = false;
		} else if (RoamApplication.touchListChanged) {
			refreshDevices();
			RoamApplication.touchListChanged = false;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads the list from the server every time the fragment is shown, using the same
		// background check as onResume.
		if (!hidden) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (WifiHelper.isNetworkConnected(getActivity().getApplicationContext())
							&& WifiHelper.isPingReachable()) {
						loadTouchList();
					} else {
						presenter.sendEmptyMessage(1406);
					}
				}
			}).start();
		}
	}

	@Override
	public void onMessage(Message message) {
		switch (message.what) {
		// The bleClient link is up. set_mobile, reboot and reset run directly over it; every other
		// action first fetches the full config, whose success (1309) opens the editor.
		case 1153:
			if (pendingAction == SET_MOBILE_ACTION) {
				setMobileData(currentModel, dataSwitchOn);
			} else if (pendingAction == REBOOT_BOX_ACTION) {
				rebootBox(currentModel);
			} else if (pendingAction == REBOOT_BOX_DEFAULT_ACTION) {
				resetBox(currentModel);
			} else {
				fetchBoxConfig(currentModel);
			}
			break;

		// The list is ready: redraw from the first page and start a new status round.
		case 1305:
			refreshDevices();
			break;

		// boxConfig now holds the fetched config. The TouchManager flags ask for a fresh fetch, as
		// after every confirmed change in this class, and openEditPage starts the editor for
		// pendingAction.
		case 1309:
			dismissLoading();
			TouchManager.fetchPending = true;
			TouchManager.fetchAttempts = 0;
			openEditPage();
			break;

		case 1310:
		case 1311:
			dismissLoading();
			ToastUtil.show(getActivity().getApplicationContext(),
					getString(R.string.get_roam_box_config_error));
			break;

		// Rebuilding the pages from the models returns the data switch to its stored state,
		// undoing the change the user made on screen.
		case 1384:
			dismissLoading();
			updatePager();
			ToastUtil.show(getActivity(), R.string.config_save_error);
			break;

		case 1154:
		// 1154 is a failed bleClient connect, and 1307 and 1308 are a failed box login. For
		// set_mobile the dialog is kept and relabelled, because the SIP send's delivery result
		// (1383 or 1384) closes it. Other actions close it here, since dispatchAction either opens
		// a screen, sends a command or shows a toast.
		case 1307:
		case 1308:
			// 请求失败时改用SIP消息下发
			if (pendingAction == SET_MOBILE_ACTION) {
				if (loadingDialog != null) {
					loadingDialog.setMessage(getString(R.string.saving_config));
				} else {
					loadingDialog = new RoamBoxSettingDialog(getActivity(),
							getString(R.string.saving_config));
				}
			} else {
				dismissLoading();
			}
			dispatchAction();
			break;
		// A login token is stored. The same dispatch as 1153 runs, and rebootBox and
		// fetchBoxConfig then use the HTTP URLs for boxes where isType4g() is false.
		case 1306:
			if (pendingAction == SET_MOBILE_ACTION) {
				setMobileData(currentModel, dataSwitchOn);
			} else if (pendingAction == REBOOT_BOX_ACTION) {
				rebootBox(currentModel);
			} else if (pendingAction == REBOOT_BOX_DEFAULT_ACTION) {
				resetBox(currentModel);
			} else {
				fetchBoxConfig(currentModel);
			}
			break;
		case 1380: {
			dismissLoading();
			if (pendingAction == REBOOT_BOX_ACTION) {
				loadingDialog = new RoamBoxSettingDialog(getActivity(),
						getString(R.string.rebooting_roam_box));
			} else {
				loadingDialog = new RoamBoxSettingDialog(getActivity(),
						getString(R.string.detecting_internet));
			}
			loadingDialog.show();
			String gateway = WifiHelper.getGatewayAddress(getActivity().getApplicationContext());
			AppConfig.boxAuthUrl = "http://" + gateway + "/cgi-bin/luci/rpc/auth";
			AppConfig.boxRpcUrl = "http://" + gateway + "/cgi-bin/luci/rpc/roambox?auth=";
			AppConfig.boxSysUrl = "http://" + gateway + "/cgi-bin/luci/rpc/sys?auth=";

			fetchAuthToken();
			break;
		}
		case 1221: { // 设备状态查询回执通知
			// Only boxes still in the detecting state become offline, so a box that already
			// answered and was marked online keeps its state.
			String devId = (String) message.obj;
			if (devices != null && !devices.isEmpty()) {
				for (TouchDBModel model : devices) {
					if (model.getDevId().equals(devId) && model.isDetecting()) {
						model.setOffline();
					}
				}
				updatePager();
			}
			break;
		}
		// The network changed, so every box is shown offline until it answers the next status
		// round.
		case 941:
			if (devices != null && !devices.isEmpty()) {
				for (TouchDBModel model : devices) {
					model.setOffline();
				}
				updatePager();
			}
			break;

		// The server is unreachable. The cached list is copied into devices, so a later removal in
		// 1378 does not touch the cache until 1378 publishes the list. With nothing cached, the
		// box type selection screen opens and this activity closes.
		case 1406:
			if (RoamApplication.touchDbModels != null && !RoamApplication.touchDbModels.isEmpty()) {
				devices = new ArrayList<>();
				devices.addAll(RoamApplication.touchDbModels);
				refreshDevices();
			} else {
				startActivity(new Intent(getActivity(), RoamBoxSelectTypeActivity.class));
				getActivity().finish();
			}
			ToastUtil.show(getActivity().getApplicationContext(),
					getString(R.string.roam_box_network_error));
			break;

		// Unbinding succeeded. The box at selectedIndex is removed and the shortened list becomes
		// the cache. Its SIP accounts are removed unless a number equals the user's own account
		// phone. The pages are redrawn, or the type selection screen opens when no box is left.
		case 1378: {
			dismissLoading();
			TouchManager.fetchPending = true;
			TouchManager.fetchAttempts = 0;
			if (selectedIndex < devices.size()) {
				TouchDBModel touchDBModel = devices.remove(selectedIndex);
				RoamApplication.touchDbModels = devices;
				String account = SessionManager.getInstance().getPhone();
				if (!account.equals(touchDBModel.getPhone())) {
					SessionManager.getInstance().removeSipAccount(touchDBModel.getPhone());
				}
				if (!account.equals(touchDBModel.getPhone2())) {
					SessionManager.getInstance().removeSipAccount(touchDBModel.getPhone2());
				}
				if (devices.size() > 0) {
					presenter.sendEmptyMessage(1305);
				} else {
					startActivity(new Intent(getActivity(), RoamBoxSelectTypeActivity.class));
					getActivity().finish();
				}
			}
			break;
		}

		case 1379:
			dismissLoading();
			ToastUtil.show(getActivity(), R.string.unbind_roam_box_error);
			break;

		// Records the confirmed data state so updatePager shows it on later redraws. Example:
		// dataSwitchOn true stores 1 for currentModel's devId.
		case 1383:
			dismissLoading();
			TouchManager.fetchPending = true;
			TouchManager.fetchAttempts = 0;
			dataEnabledMap.put(currentModel.getDevId(), dataSwitchOn ? 1 : 0);
			updatePager();
			break;

		case 1312:
			dismissLoading();
			ToastUtil.show(getActivity(), R.string.roam_box_rebooting);
			break;

		case 1313:
			dismissLoading();
			ToastUtil.show(getActivity(), R.string.roam_box_reboot_error);
			break;

		case 1314: {
			// The index comes from the status pager's page-selected callback, so it lies within
			// the current list.
			selectedIndex = (Integer) message.obj;
			TouchDBModel selected = devices.get(selectedIndex);
			if (selected != null) {
				deviceNameText.setText("RoamBox-" + selected.getDevId());
			}
			break;
		}

		// The reset box is also unbound on the server with no callback, and 1378 is posted at
		// once, so the local removal does not wait for the server's answer. The target is the box
		// at selectedIndex.
		case 1381: {
			dismissLoading();
			TouchManager.fetchPending = true;
			TouchManager.fetchAttempts = 0;
			JSONObject jsonParams = SessionManager.getInstance().buildJsonParams();
			try {
				jsonParams.put("devid", devices.get(selectedIndex).getDevId());
				apiClient.unbindRoamBox(jsonParams, this.hashCode(), null);
				presenter.sendEmptyMessage(1378);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ToastUtil.show(getActivity(), R.string.roam_box_reset_success);
			break;
		}

		case 1382:
			dismissLoading();
			ToastUtil.show(getActivity(), R.string.roam_box_reset_error);
			break;

		// The server returned no boxes. The single box passed in the activity's "touch" extra is
		// shown and appended to the cache. Without that extra, the type selection screen opens.
		case 1405: {
			Bundle extras = getBaseActivity().getIntentExtras();
			if (extras != null) {
				TouchDBModel touchDBModel = (TouchDBModel) extras.getSerializable("touch");
				if (touchDBModel != null) {
					devices = new ArrayList<>();
					devices.add(touchDBModel);
					refreshDevices();
					RoamApplication.touchDbModels.add(touchDBModel);
				} else {
					startActivity(new Intent(getActivity(), RoamBoxSelectTypeActivity.class));
					getActivity().finish();
				}

			} else {
				startActivity(new Intent(getActivity(), RoamBoxSelectTypeActivity.class));
				getActivity().finish();
			}
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Always returns to the first page, rebuilds both pagers, and then starts a status round on a
	 * worker thread.
	 */
	private void refreshDevices() {
		selectedIndex = 0;
		updatePager();
		new Thread(new Runnable() {

			@Override
			public void run() {
				sendStatusQueries();
			}
		}).start();
	}

	/**
	 * Logs in at boxAuthUrl. A parsed token is stored and 1306 posted; an unparsable reply posts
	 * 1307 and a failed request 1308, and both failures lead to the SIP fallback.
	 */
	private void fetchAuthToken() {
		apiClient.login(AppConfig.boxAuthUrl, this.hashCode(), new HttpCallback() {
			@Override
			public void onSuccess(String msg) {
				if (msg != null) {
					CommonRoamBox<String> roambox = GsonUtils.fromJsonType(msg,
							new TypeToken<CommonRoamBox<String>>() {
							}.getType());
					if (roambox != null && roambox.attributes != null) {
						// The returned token is kept in boxAuthToken and later appended after
						// "?auth=" on the userToken and sessionId URLs. A null body posts no
						// message at all.
						RoamApplication.boxAuthToken = roambox.attributes;
						presenter.sendEmptyMessage(1306);
					} else {
						presenter.sendEmptyMessage(1307);
					}
				}
			}

			@Override
			public void onFailure(Map<String, ?> errorStatus) {
				presenter.sendEmptyMessage(1308);
			}
		});
	}

	/**
	 * One callback serves both transports. Boxes where isType4g() holds are read through bleClient
	 * with the user id; others are read by HTTP on boxRpcUrl with the token appended. A parsed
	 * config is stored in boxConfig and posts 1309; otherwise 1310 or 1311. A null body posts
	 * nothing.
	 */
	private void fetchBoxConfig(TouchDBModel model) {
		HttpCallback callback = new HttpCallback() {

			@Override
			public void onFailure(Map<String, ?> errorStatus) {
				presenter.sendEmptyMessage(1311);
			}

			@Override
			public void onSuccess(String msg) {
				if (msg != null) {
					CommonRoamBox<RoamBoxConfigBean> bean = GsonUtils.fromJsonType(msg,
							new TypeToken<CommonRoamBox<RoamBoxConfigBean>>() {
							}.getType());
					if (bean != null && bean.attributes != null) {
						RoamApplication.boxConfig = bean.attributes;
						presenter.sendEmptyMessage(1309);
					} else {
						presenter.sendEmptyMessage(1310);
					}
				}
			}
		};

		if (model.isType4g()) {
			bleClient.getAllDevices(SessionManager.getInstance().getUserId(), model.getDevId(),
					callback);
		} else {
			apiClient.getConfig(AppConfig.boxRpcUrl + RoamApplication.boxAuthToken, this.hashCode(),
					callback);
		}
	}

	/**
	 * Receives each box's answer to get_all. The config and data flag are stored by devId even if
	 * no listed box matches. Status fields are copied onto the first model with that devId, which
	 * is marked online, and the pages are then redrawn.
	 */
	private BoxReceiver.BoxListener configCallback = new BoxReceiver.BoxListener() {

		@Override
		public void onWifiListReceived(List<String> ssids) {

		}

		@Override
		public void onConfigReceived(RoamBoxConfigBean box) {
			if (box != null) {
				configMap.put(box.devid, box);
				dataEnabledMap.put(box.devid, box.dataEnabled);
				for (TouchDBModel model : devices) {
					if (model.getDevId().equals(box.devid)) {
						model.setOnline();
						model.setDataEnabled(box.dataEnabled);
						model.setOperator(box.operator);
						model.setSignalLevel(box.signal_level);
						model.setVoiceRadio(box.voice_radio);
						model.setDataRadio(box.data_radio);
						model.setOperator2(box.operator2);
						model.setSignalLevel2(box.signal_level2);
						model.setVoiceRadio2(box.voice_radio2);
						model.setDataRadio2(box.data_radio2);
						model.setDataSlotid(box.data_slotid);
						model.setDualsim(box.dualsim);
						model.setPhone2(box.phone2);
						model.setSimStatus(box.sim_status);
						model.setSimStatus2(box.sim_status2);
						break;
					}
				}

				updatePager();

			}
		}
	};

	/**
	 * Rebuilds both adapters, the cover-flow style and the pager linkage on every call, so the
	 * pages always reflect the current model fields. It first copies boxConfig's WAN, SSID and
	 * phone fields onto the matching box, then applies the stored data flags. With an empty list
	 * nothing is rebuilt and the old pages stay.
	 */
	private void updatePager() {
		pageCount = devices != null ? devices.size() : 0;
		if (pageCount > 0) {
			for (int i = 0; i < pageCount; i++) {
				TouchDBModel model = devices.get(i);
				if (RoamApplication.boxConfig != null
						&& RoamApplication.boxConfig.devid.equals(model.getDevId())) {
					model.setWanType(RoamApplication.boxConfig.wan_type);
					model.setWanProto(RoamApplication.boxConfig.wan_proto);
					model.setLanSsid(RoamApplication.boxConfig.lan_ssid);
					model.setPhone(RoamApplication.boxConfig.phone);
					model.setWifiSsid(RoamApplication.boxConfig.apcli_ssid);
				}

				Integer dataEnabled = dataEnabledMap.get(model.getDevId());
				if (dataEnabled != null) {
					model.setDataEnabled(dataEnabled);
				}

			}
			deviceNameText.setText("RoamBox-"
					+ devices.get(selectedIndex).getDevId());
			LinkagePager imagePager = pagerContainer.getViewPager();
			imagePager.setAdapter(new ImageAdapter());
			// Keeps every page alive. Example: with 3 boxes, up to 3 pages on each side stay
			// instantiated, so no status view is destroyed while swiping.
			imagePager.setOffscreenPageLimit(pageCount);
			new CoverFlow.Builder().withLinkage(imagePager).pagerMargin(0.0F).scale(0.3f).spaceSize(0.0F).build();

			pagerAdapter = new DeviceAdapter();
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(pageCount);
			// 将两个ViewPager关联起来
			imagePager.setLinkagePager(viewPager);
			viewPager.setLinkagePager(imagePager);

			// Both pagers are positioned after they are linked, so they show the same box.
			viewPager.setCurrentItem(selectedIndex);
			imagePager.setCurrentItem(selectedIndex);
			viewPager.addOnPageChangeListener(new LinkagePager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {// 页面选择响应函数
					// The index is routed through the handler, and the 1314 case updates
					// selectedIndex and the title.
					presenter.obtainMessage(1314, Integer.valueOf(position)).sendToTarget();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {// 页面滑动响应函数

				}

				@Override
				public void onPageScrollStateChanged(int state) {// 页面滑动状态响应函数

				}
			});

		}
	}

	/**
	 * The SIP fallback path. It needs this box's config from the current status round, copies it
	 * into boxConfig and sets isConfigBySip, whereas openEditPage clears that flag on the direct
	 * path. Editing actions open their screens, and reboot, reset and set_mobile send chat
	 * commands. Advanced settings and the internet test reach the default case, which only asks
	 * the user to join the box's Wi-Fi.
	 */
	private void dispatchAction() {
		RoamBoxConfigBean config = configMap.get(currentModel.getDevId());
		if (config != null) {
			RoamApplication.boxConfig = config;
			RoamApplication.boxConfig.isConfigBySip = true;
			switch (pendingAction) {
			case CONFIG_WIFI_ACTION:
				startActivity(new Intent(getActivity(), RoamBoxWifiEditActivity.class));
				break;
			case CONFIG_PHONE_ACTION:
				startActivity(new Intent(getActivity(), RoamBoxPhoneEditActivity.class));
				break;
			case CONFIG_RELAY_ACTION:
				// With no relay SSID configured yet, the Wi-Fi picker opens in first-setup mode,
				// and the extra records that the config came through SIP.
				if (StringUtil.isEmpty(RoamApplication.boxConfig.apcli_ssid)) {
					Intent intent = new Intent(getActivity(), SelectWiFiActivity.class);
					intent.putExtra("wifi_first_setup", true);
					intent.putExtra("get_by_sip", true);
					getActivity().startActivity(intent);
				} else {
					startActivity(new Intent(getActivity(), RoamBoxWirelessRelayEditActivity.class));
				}
				break;
			case REBOOT_BOX_ACTION:
				rebootViaSip(currentModel);
				break;
			case SET_MOBILE_ACTION:
				sendSetMobileCommand(currentModel, dataSwitchOn);
				break;
			case SET_HOTSPOT_ACTION:
				startActivity(new Intent(getActivity(), RoamBoxHotspotEditActivity.class));
				break;
			case REBOOT_BOX_DEFAULT_ACTION:
				resetViaSip(currentModel);
				break;
			default:
				ToastUtil.show(getActivity().getApplication(), getString(R.string.connect_to_roam_box));
				break;
			}

		} else {
			// With no config from this box, set_mobile is reported as failed (1384), which redraws
			// the switch. Other actions close the dialog and ask the user to join the box's Wi-Fi.
			if (pendingAction == SET_MOBILE_ACTION) {
				presenter.sendEmptyMessage(1384);
			} else {
				dismissLoading();
				ToastUtil.show(getActivity().getApplication(), getString(R.string.connect_to_roam_box));
			}
		}

	}

	/**
	 * Safe to call repeatedly; after the first call it finds null and does nothing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * The direct path, run after fetchBoxConfig succeeds. Actions without a case here, such as
	 * reboot, open nothing.
	 */
	private void openEditPage() {
		RoamApplication.boxConfig.isConfigBySip = false;
		switch (pendingAction) {
		case CONFIG_WIFI_ACTION:
			startActivity(new Intent(getActivity(), RoamBoxWifiEditActivity.class));
			break;
		case ADVANCE_SETTING_ACTION:
			startActivity(new Intent(getActivity(), RoamBoxAdvancedSettingActivity.class));
			break;
		case CONFIG_PHONE_ACTION:
			startActivity(new Intent(getActivity(), RoamBoxPhoneEditActivity.class));
			break;
		case CONFIG_RELAY_ACTION:
			if (StringUtil.isEmpty(RoamApplication.boxConfig.apcli_ssid)) {
				Intent intent = new Intent(getActivity(), SelectWiFiActivity.class);
				intent.putExtra("wifi_first_setup", true);
				getActivity().startActivity(intent);
			} else {
				startActivity(new Intent(getActivity(), RoamBoxWirelessRelayEditActivity.class));
			}
			break;
		case SET_HOTSPOT_ACTION:
			startActivity(new Intent(getActivity(), RoamBoxHotspotEditActivity.class));
			break;
		// Only a wired WAN ("line") opens an editor, chosen by protocol: dhcp, pppoe or static.
		// Any other type or protocol opens nothing.
		case TEST_INTERNET_ACTION:
			if (currentModel.getWanType().equals("line")) {
				if (currentModel.getWanProto().equals("dhcp")) {
					startActivity(new Intent(getActivity(), RoamBoxAutoInternetEditActivity.class));
				}

				if (currentModel.getWanProto().equals("pppoe")) {
					startActivity(new Intent(getActivity(), RoamBoxPPPoEEditActivity.class));
				}

				if (currentModel.getWanProto().equals("static")) {
					startActivity(new Intent(getActivity(), RoamBoxStaticIpEditActivity.class));
				}

			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued result messages so none reach onMessage after the views are gone. The
		// listeners and receivers registered by this fragment are then released.
		presenter.removeCallbacksAndMessages(null);
		if (statusMonitor != null) {
			statusMonitor.unregister();
		}
		LinphoneManager.removeListener(chatListener);
		getActivity().unregisterReceiver(networkReceiver);
	}

	/**
	 * May run on a worker thread from onResume or onHiddenChanged, or from the network listener. A
	 * non-empty list reboots boxes whose server settings changed, becomes the cache, and registers
	 * a SIP login for each of its numbers before posting 1305. An empty or unparsable reply posts
	 * 1405, and a failed request posts 1406.
	 */
	public void loadTouchList() {
		JSONObject jsonParams = SessionManager.getInstance().buildJsonParams();
		HttpApiClient httpClient = new HttpApiClient(getActivity());
		httpClient.post(AppConfig.BASE_URL.concat("/uc/services/touch_gets"), jsonParams, this.hashCode(),
				new HttpCallback() {

					@Override
					public void onSuccess(String msg) {
						super.onSuccess(msg);
						UCResponse<TouchRDO> response = GsonUtils.fromJson(msg,
								new TypeToken<UCResponse<TouchRDO>>() {
								});
						if (response != null && response.getAttributes() != null
								&& response.getAttributes().getTouchs() != null
								&& response.getAttributes().getTouchs().size() > 0) {
							devices = response.getAttributes().getTouchs();
							// Must run before the cache is overwritten, because it compares the
							// cached list with the new one.
							rebootChangedDevices(RoamApplication.touchDbModels, devices);
							RoamApplication.touchDbModels = devices;
							if (devices != null && !devices.isEmpty()) {
								for (TouchDBModel model : devices) {
									if (!StringUtil.isEmpty(model.getPhone())
											&& LinphoneManager.isInstanciated()) {
										SessionManager.getInstance().loginSip(
												response.getUserId().toString(), response.getSessionId(),
												model.getPhone());
									}
									if (!StringUtil.isEmpty(model.getPhone2())
											&& LinphoneManager.isInstanciated()) {
										SessionManager.getInstance().loginSip(
												response.getUserId().toString(), response.getSessionId(),
												model.getPhone2());
									}
								}
							}

							presenter.sendEmptyMessage(1305);

						} else {
							presenter.sendEmptyMessage(1405);
						}
					}

					@Override
					public void onFailure(Map<String, ?> errorStatus) {
						super.onFailure(errorStatus);
						presenter.sendEmptyMessage(1406);
					}
				});

	}

	/**
	 * If the first boxes' domains differ, every cached box is sent a reboot and the accounts are
	 * refreshed. Otherwise only boxes whose transport differs for the same devId are rebooted.
	 * Boxes missing from either list are skipped in that branch. Reboots are sent with false, so
	 * no toast follows.
	 */
	private void rebootChangedDevices(List<TouchDBModel> old, List<TouchDBModel> latest) {
		if (old != null && !old.isEmpty() && latest != null && !latest.isEmpty()) {
			if (!old.get(0).getDomain().equals(latest.get(0).getDomain())) {
				for (TouchDBModel model : old) {
					sendRebootCommand(model, false);
				}
				if (LinphoneActivity.isInstantiated()) {
					LinphoneActivity.instance().refreshAccounts();
				}
			} else {
				boolean changed = false;
				for (TouchDBModel model : old) {
					for (TouchDBModel touch : latest) {
						if (model.getDevId().equals(touch.getDevId())) {
							if (!model.getTransport().equals(touch.getTransport())) {
								sendRebootCommand(model, false);
								changed = true;
								break;
							}
						}
					}
				}

				if (changed) {
					if (LinphoneActivity.isInstantiated()) {
						LinphoneActivity.instance().refreshAccounts();
					}
				}
			}
		}
	}

	/**
	 * Switches data over bleClient for the model's chosen slot. Only the reply attribute "true"
	 * counts as success (1383); anything else, or a failed request, posts 1384.
	 */
	private void setMobileData(TouchDBModel model, boolean enabled) {
		bleClient.setMobile(SessionManager.getInstance().getUserId(), model.getDevId(), enabled,
				model.getDataSlotid(), new HttpCallback() {
					@Override
					public void onFailure(Map<String, ?> errorStatus) {
						super.onFailure(errorStatus);
						presenter.sendEmptyMessage(1384);
					}

					@Override
					public void onSuccess(String msg) {
						super.onSuccess(msg);
						CommonRoamBox<String> bean = GsonUtils.fromJsonType(msg,
								new TypeToken<CommonRoamBox<String>>() {
								}.getType());
						if (bean != null && bean.attributes != null
								&& bean.attributes.equals("true")) {
							presenter.sendEmptyMessage(1383);
						} else {
							presenter.sendEmptyMessage(1384);
						}
					}
				});
	}

	/**
	 * Example: enabled true with dataSlotid 1 sends {"method":"set_mobile","params":[1,1]}.
	 * chatListener matches that text by prefix and reports 1383 or 1384.
	 */
	private void sendSetMobileCommand(TouchDBModel model, boolean enabled) {
		String cmd = String.format("{\"method\":\"set_mobile\",\"params\":[%d,%d]}",
				enabled ? 1 : 0, model.dataSlotid);
		LinphoneManager.addListener(chatListener);
		if (LinphoneActivity.isInstantiated()) {
			LinphoneActivity.instance().sendChatMessage(StringUtil.isEmpty(model.getPhone()) ? model.getPhone2() : model.getPhone(),
					"RoamBox-" + model.getDevId(),
					cmd);
		}
	}

	/**
	 * Boxes where isType4g() holds are rebooted through bleClient; others by HTTP on boxSysUrl
	 * with the token. Only the reply attribute "true" posts 1312.
	 */
	private void rebootBox(TouchDBModel model) {
		HttpCallback reboot = new HttpCallback() {

			@Override
			public void onFailure(Map<String, ?> errorStatus) {
				presenter.sendEmptyMessage(1313);
			}

			@Override
			public void onSuccess(String msg) {
				CommonRoamBox<String> bean = GsonUtils.fromJsonType(msg,
						new TypeToken<CommonRoamBox<String>>() {
						}.getType());

				if (bean != null && bean.attributes != null && bean.attributes.equals("true")) {

					presenter.sendEmptyMessage(1312);

				} else {
					presenter.sendEmptyMessage(1313);
				}

			}
		};
		if (model.isType4g()) {
			bleClient.rebootDefault(SessionManager.getInstance().getUserId(), model.getDevId(), reboot);
		} else {
			apiClient.reboot(AppConfig.boxSysUrl + RoamApplication.boxAuthToken, this.hashCode(), reboot);
		}
	}

	private void rebootViaSip(TouchDBModel model) {
		sendRebootCommand(model, true);
	}

	/**
	 * The chat listener is added only for user reboots, and the flag it checks is set here for
	 * every send.
	 */
	private void sendRebootCommand(TouchDBModel model, boolean reboot) {
		rebooting = reboot;
		if (rebooting) {
			LinphoneManager.addListener(chatListener);
		}

		if (LinphoneActivity.isInstantiated()) {
			LinphoneActivity.instance().sendChatMessage(StringUtil.isEmpty(model.getPhone()) ? model.getPhone2() : model.getPhone(),
					"RoamBox-" + model.getDevId(),
					"{\"method\":\"reboot\",\"params\":[]}");
		}

	}

	/**
	 * Only boxes where isType4g() holds are sent a reset here. Only the reply attribute "true"
	 * posts 1381, which also unbinds the box.
	 */
	private void resetBox(TouchDBModel model) {
		if (model != null && model.isType4g()) {
			bleClient.reset(SessionManager.getInstance().getUserId(), model.getDevId(),
					new HttpCallback() {
						@Override
						public void onFailure(Map<String, ?> errorStatus) {
							super.onFailure(errorStatus);
							presenter.sendEmptyMessage(1382);
						}

						@Override
						public void onSuccess(String msg) {
							super.onSuccess(msg);
							CommonRoamBox<String> bean = GsonUtils.fromJsonType(msg,
									new TypeToken<CommonRoamBox<String>>() {
									}.getType());
							if (bean != null && bean.attributes != null
									&& bean.attributes.equals("true")) {
								presenter.sendEmptyMessage(1381);
							} else {
								presenter.sendEmptyMessage(1382);
							}
						}
					});
		}
	}

	/**
	 * chatListener reports delivery as 1381 or 1382.
	 */
	private void resetViaSip(TouchDBModel model) {
		LinphoneManager.addListener(chatListener);
		if (LinphoneActivity.isInstantiated()) {
			LinphoneActivity.instance().sendChatMessage(StringUtil.isEmpty(model.getPhone()) ? model.getPhone2() : model.getPhone(),
					"RoamBox-" + model.getDevId(),
					"{\"method\":\"reset\",\"params\":[]}");
		}
	}

	/**
	 * Builds the popup once and reuses it afterwards. The add button is hidden while the popup
	 * shows and restored by the dismiss listener. The -90 dp offset is converted by ArrowAnimUtil
	 * and aligned to the anchor's right edge.
	 */
	private void showOptionsPopup(View v) {
		if (optionsPopup == null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View contentView = inflater.inflate(R.layout.roam_box_options, null);
			TextView bindText = (TextView) contentView.findViewById(R.id.tv_bind);
			TextView unbindText = (TextView) contentView.findViewById(R.id.tv_unbind);
			ImageView arrow = (ImageView) contentView.findViewById(R.id.btn_shutdown_pop);

			bindText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionsPopup.dismiss();
					getBaseActivity().startActivityWithExtras(RoamBoxSelectTypeActivity.class, null);

				}
			});

			unbindText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionsPopup.dismiss();
					// Unbinding always targets the box on the visible page.
					if (!devices.isEmpty()) {
						String devId = devices.get(selectedIndex).getDevId();
						unbindDevice(devId);
					}

				}
			});

			arrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionsPopup.dismiss();

				}
			});

			int width = ViewGroup.LayoutParams.WRAP_CONTENT;
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			optionsPopup = new PopupWindow(contentView, width, height, true);
			optionsPopup.setOutsideTouchable(true);

			optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					addButton.setVisibility(View.VISIBLE);
				}
			});

		}

		if (!optionsPopup.isShowing()) {
			int xOffset = ArrowAnimUtil.getXOffset(TypedValue.COMPLEX_UNIT_DIP, -90.0F, getActivity());
			PopupWindowCompat.showAsDropDown(optionsPopup, v, xOffset, 0, Gravity.RIGHT);
			addButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Asks for confirmation first. On confirm, the server's errorNo 0 posts 1378, which drops the
	 * box locally; any other reply or a failed request posts 1379. An empty devId shows no dialog.
	 */
	private void unbindDevice(final String devId) {
		if (!StringUtil.isEmpty(devId)) {
			final AddBlacklistDialog dialog = new AddBlacklistDialog(getActivity());
			dialog.setCanceledOnTouchOutside(true);
			dialog.setDialogMessage(getString(R.string.unbind_dialog));
			dialog.setSureListener(new AddBlacklistDialog.DialogActionListener() {
				@Override
				public void onDialogAction(AddBlacklistDialog dialog) {
					dialog.dismiss();
					JSONObject jsonParams = SessionManager.getInstance().buildJsonParams();
					try {
						jsonParams.put("devid", devId);
						apiClient.unbindRoamBox(jsonParams, hashCode(), new HttpCallback() {

							@Override
							public void onSuccess(String msg) {
								UCResponse<String> result = GsonUtils.fromJson(msg,
										new TypeToken<UCResponse<String>>() {
										});
								if (result != null && result.getErrorNo() == 0) {
									presenter.sendEmptyMessage(1378);
								} else {
									presenter.sendEmptyMessage(1379);
								}
							}

							@Override
							public void onFailure(Map<String, ?> errorStatus) {
								presenter.sendEmptyMessage(1379);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			dialog.show();
		}
	}

	/**
	 * Builds one status page per box. Boxes where isType4g() holds get a RoamBoxStatusView, whose
	 * actions go through bleClient; others get a RoamStatusView, whose actions use the box's Wi-Fi
	 * or SIP. A null model adds no view and returns null.
	 */
	class DeviceAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final TouchDBModel pageModel = devices.get(position);
			if (pageModel != null) {
				if (pageModel.isType4g()) {
					RoamBoxStatusView view = new RoamBoxStatusView(getActivity().getApplicationContext(),
							pageModel, new RoamBoxStatusView.ActionListener() {

								@Override
								public void onWirelessSettingClick(TouchDBModel model) {
									pendingAction = CONFIG_RELAY_ACTION;
									currentModel = model;
									connectBle(model.getDevId());
								}

								@Override
								public void onMobileSwitchChanged(final TouchDBModel model, final boolean dataSwitchOn) {
									// Data may be switched only on a dual-SIM box or one whose WAN
									// is not mobile. Switching it on picks a SIM slot first, and
									// switching it off needs confirmation; cancelling redraws the
									// pages to undo the switch.
									if (model.isDualsim()
											|| !model.getWanType().equals("mobile")) {
										if (dataSwitchOn) {
											pendingAction = SET_MOBILE_ACTION;
											currentModel = model;
											RoamBoxFragment.this.dataSwitchOn = dataSwitchOn;
											if (RoamBoxFragment.this.dataSwitchOn) {
												chooseDataSlot(model);
											} else {
												connectBle(model.getDevId());
											}
										} else {
											final AddBlacklistDialog dialog = new AddBlacklistDialog(
													getActivity());
											dialog.setCanceledOnTouchOutside(true);
											dialog.setDialogMessage(
													getString(R.string.roam_box_data_closetip));
											dialog.setSureListener(new AddBlacklistDialog.DialogActionListener() {
												@Override
												public void onDialogAction(AddBlacklistDialog dialog) {
													dialog.dismiss();
													pendingAction = SET_MOBILE_ACTION;
													currentModel = model;
													RoamBoxFragment.this.dataSwitchOn = dataSwitchOn;
													if (RoamBoxFragment.this.dataSwitchOn) {
														chooseDataSlot(model);
													} else {
														connectBle(model.getDevId());
													}
												}
											});
											dialog.setCancelListener(new AddBlacklistDialog.DialogActionListener() {
												@Override
												public void onDialogAction(AddBlacklistDialog dialog) {
													dialog.dismiss();
													updatePager();
												}
											});
											dialog.show();
										}

									} else {
										// Refused because the box's WAN is mobile data; redrawing
										// reverts the switch before the tip is shown.
										updatePager();
										TipDialog dialog = new TipDialog(getActivity(), "无法关闭移动数据",
												"设备当前通过移动数据联网，关闭后将导致设备无法正常使用,请连接外部Wi-Fi之后再操作。");
										dialog.setRightButton(getString(R.string.button_ok), null);
										dialog.show();
									}
								}

								@Override
								public void onStatusBarSwitchChanged(TouchDBModel model, boolean check) {
									// Saves the status-bar preference for this box and asks
									// TouchManager for a fresh fetch.
									AppPreferences.setStatusbarShow(getActivity().getApplicationContext(),
											model.getDevId());
									TouchManager.fetchPending = true;
									TouchManager.fetchAttempts = 0;
								}

								@Override
								public void onMobileDataClick(TouchDBModel model, boolean checked, int slotId) {
									final TouchDBModel touchDBModel = model;
									SelectSimDialog dialog = new SelectSimDialog(getActivity(), model,
											slotId);
									dialog.setCanceledOnTouchOutside(false);
									dialog.setOnSimSelectedListener(new SelectSimDialog.SimSelectedListener() {
										@Override
										public void onSimSelected(SelectSimDialog simDialog, int selectedIndex) {
											simDialog.dismissAnimated();
											if (selectedIndex == 0) {
												dataSwitchOn = false;
											} else if (selectedIndex == 1) {
												touchDBModel.setDataSlotid(0);
												dataSwitchOn = true;
											} else if (selectedIndex == 2) {
												touchDBModel.setDataSlotid(1);
												dataSwitchOn = true;
											}

											if (!dataSwitchOn) {
												// Turning data off is refused while the box's WAN is
												// mobile; otherwise the user confirms before the
												// change is sent.
												if (pageModel.getWanType().equals("mobile")) {
													TipDialog dialog = new TipDialog(getActivity(), "无法关闭移动数据",
															"设备当前通过移动数据联网，关闭后将导致设备无法正常使用,请连接外部Wi-Fi之后再操作。");
													dialog.setRightButton(getString(R.string.button_ok), null);
													dialog.show();
												} else {
													if (dataSwitchOn) {
														pendingAction = SET_MOBILE_ACTION;
														currentModel = touchDBModel;
														connectBle(touchDBModel.getDevId());
													} else {
														final AddBlacklistDialog dialog = new AddBlacklistDialog(
																getActivity());
														dialog.setCanceledOnTouchOutside(true);
														dialog.setDialogMessage(
																getString(R.string.roam_box_data_closetip));
														dialog.setSureListener(new AddBlacklistDialog.DialogActionListener() {
															@Override
															public void onDialogAction(
																	AddBlacklistDialog dialog) {
																dialog.dismiss();
																pendingAction = SET_MOBILE_ACTION;
																currentModel = touchDBModel;
																connectBle(touchDBModel.getDevId());
															}
														});
														dialog.setCancelListener(new AddBlacklistDialog.DialogActionListener() {
															@Override
															public void onDialogAction(
																	AddBlacklistDialog dialog) {
																dialog.dismiss();
															}
														});
														dialog.show();
													}
												}
											} else {
												pendingAction = SET_MOBILE_ACTION;
												currentModel = touchDBModel;
												connectBle(touchDBModel.getDevId());
											}
										}
									});
									dialog.show();
								}

								@Override
								public void onResetClick(final TouchDBModel model) {
									pendingAction = REBOOT_BOX_DEFAULT_ACTION;
									currentModel = model;
									final AddBlacklistDialog dialog = new AddBlacklistDialog(getActivity());
									dialog.setCanceledOnTouchOutside(true);
									dialog.setDialogMessage(
											getString(R.string.reset_roam_box_dialog));
									dialog.setSureListener(new AddBlacklistDialog.DialogActionListener() {
										@Override
										public void onDialogAction(AddBlacklistDialog dialog) {
											dialog.dismiss();
											connectBle(model.getDevId());
										}
									});
									dialog.show();
								}

								@Override
								public void onHotspotSettingClick(TouchDBModel model) {
									pendingAction = SET_HOTSPOT_ACTION;
									currentModel = model;
									connectBle(model.getDevId());

								}

								@Override
								public void onPhoneSettingClick(TouchDBModel model) {
									pendingAction = CONFIG_PHONE_ACTION;
									currentModel = model;
									connectBle(model.getDevId());
								}

								@Override
								public void onRebootClick(final TouchDBModel model) {
									pendingAction = REBOOT_BOX_ACTION;
									currentModel = model;
									final AddBlacklistDialog dialog = new AddBlacklistDialog(getActivity());
									dialog.setCanceledOnTouchOutside(true);
									dialog.setDialogMessage(
											getString(R.string.wait_after_reboot) + getString(R.string.reboot_roam_box_dialog));
									dialog.setSureListener(new AddBlacklistDialog.DialogActionListener() {
										@Override
										public void onDialogAction(AddBlacklistDialog dialog) {
											dialog.dismiss();
											connectBle(model.getDevId());
										}
									});
									dialog.show();
								}
							});
					container.addView(view);
					return view;
				} else {
					RoamStatusView view = new RoamStatusView(getActivity().getApplicationContext(),
							pageModel, new RoamStatusView.OnStatusActionListener() {

								@Override
								public void onInternetClick(TouchDBModel model) {
									// Works only on the box's own Wi-Fi, through the 1380 login
									// chain; otherwise a toast asks the user to join it.
									pendingAction = TEST_INTERNET_ACTION;
									currentModel = model;
									isOnBoxWifi(model);
								}

								@Override
								public void onWifiClick(TouchDBModel model) {
									pendingAction = CONFIG_WIFI_ACTION;
									currentModel = model;
									// On the box's Wi-Fi the direct HTTP path runs through 1380;
									// otherwise the SIP fallback runs at once with the config from
									// the last status round.
									if (!checkBoxWifi(model, false)) {
										dispatchAction();
									}
								}

								@Override
								public void onPhoneClick(TouchDBModel model) {
									pendingAction = CONFIG_PHONE_ACTION;
									currentModel = model;
									if (!checkBoxWifi(model, false)) {
										dispatchAction();
									}
								}

								@Override
								public void onAdvancedClick(TouchDBModel model) {
									pendingAction = ADVANCE_SETTING_ACTION;
									currentModel = model;
									isOnBoxWifi(model);
								}

								@Override
								public void onRebootClick(final TouchDBModel model) {
									pendingAction = REBOOT_BOX_ACTION;
									currentModel = model;
									final AddBlacklistDialog dialog = new AddBlacklistDialog(getActivity());
									dialog.setCanceledOnTouchOutside(true);
									dialog.setDialogMessage(
											getString(R.string.wait_after_reboot) + getString(R.string.reboot_roam_box_dialog));
									dialog.setSureListener(new AddBlacklistDialog.DialogActionListener() {
										@Override
										public void onDialogAction(AddBlacklistDialog dialog) {
											dialog.dismiss();
											// Off the box's Wi-Fi, a reboot is sent over SIP and
											// this dialog stays open until chatListener reports
											// 1312 or 1313. On the box's Wi-Fi, 1380 opens its own
											// rebooting dialog.
											if (!checkBoxWifi(model, false)) {
												loadingDialog = new RoamBoxSettingDialog(getActivity(), "正在重启中，请稍候...");
												loadingDialog.show();
												dispatchAction();
											}
										}
									});
									dialog.show();
								}

								@Override
								public void onSwitchChanged(TouchDBModel model, boolean check) {
									AppPreferences.setStatusbarShow(getActivity().getApplicationContext(),
											model.getDevId());
									TouchManager.fetchPending = true;
									TouchManager.fetchAttempts = 0;
								}
							});
					container.addView(view);
					return view;
				}

			}
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}
	}

	/**
	 * A dual-SIM box with both operators present lets the user choose card 1 (slot 0) or card 2
	 * (slot 1). Otherwise slot 1 is used when only operator2 is non-blank, and slot 0 in every
	 * other case. Example: operator blank and operator2 set gives slot 1. Each path then connects
	 * through bleClient.
	 */
	private void chooseDataSlot(final TouchDBModel touchDBModel) {

		if (touchDBModel.isDualsim() && !StringUtil.isBlank(touchDBModel.getOperator())
				&& !StringUtil.isBlank(touchDBModel.getOperator2())) {
			TipDialog dialog = new TipDialog(getActivity(), "移动数据", "");
			dialog.setRightButton("卡1", new TipDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(int which) {
					touchDBModel.setDataSlotid(0);
					connectBle(touchDBModel.getDevId());
				}
			});

			dialog.setLeftButton("卡2", new TipDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(int which) {
					touchDBModel.setDataSlotid(1);
					connectBle(touchDBModel.getDevId());
				}
			});

			dialog.show();

		} else {
			if (!StringUtil.isBlank(touchDBModel.getOperator2())) {
				touchDBModel.setDataSlotid(1);
				connectBle(touchDBModel.getDevId());
			} else {
				touchDBModel.setDataSlotid(0);
				connectBle(touchDBModel.getDevId());
			}
		}
	}

	/**
	 * Chooses each cover image from isType4g() and dualsim. A null model still gets an empty
	 * ImageView, so this adapter always adds a page.
	 */
	private class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TouchDBModel model = devices.get(position);
			ImageView imageView = new ImageView(getActivity().getApplicationContext());
			if (model != null) {
				if (model.isType4g()) {
					if (model.dualsim) {
						imageView.setImageResource(R.drawable.roam_box_max);
					} else {
						imageView.setImageResource(R.drawable.roam_box_max_single);
					}
				} else {
					imageView.setImageResource(R.drawable.ic_roam_box_2g);
				}
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
