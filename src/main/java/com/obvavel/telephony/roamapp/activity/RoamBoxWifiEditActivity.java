/*
 * Edits the box's Wi-Fi settings: network name, password, whether the network is on, and whether
 * it is hidden. The fields and switches start from the cached RoamApplication.boxConfig. The
 * header submit handler checks the input and skips any request when nothing changed. Otherwise
 * saveWifiConfig sends the values either as a SIP chat message (isConfigBySip) or through
 * ApiClient.setLan. Both paths report 1302 or 1303 through presenter. On 1302 onMessage waits
 * eight seconds for the box to reboot and then, under code 1312, writes the new values into the
 * cache.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.view.SwitchView;
import com.will.network.callback.RequestCallback;

import java.util.Map;

import org.json.JSONArray;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

public class RoamBoxWifiEditActivity extends BaseHeaderActivity {

	private EditText wifiNameEdit, passwordEdit;
	private SwitchView wifiSwitch, hiddenSwitch;
	private LinearLayout hiddenLayout;
	private ApiClient requestHelper;
	private RoamBoxSettingDialog progressDialog;
	/**
	 * These keep the values from the last submit tap so onMessage can copy them into the cache
	 * after the reboot wait.
	 */
	private String wifiName, wifiPassword;
	/**
	 * These use the box's encoding: wifiDisabled is 0 when Wi-Fi is on and 1 when it is off, and
	 * wifiHidden is 1 when the network is hidden.
	 */
	private int wifiDisabled, wifiHidden;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roam_box_wifi_edit);
		initView();
	}

	private void initView() {
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text,
				R.drawable.nav_back_arrow_green,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						KeyboardUtil.hideKeyboard(passwordEdit, getApplicationContext());
						finish();
					}
				});
		headerLayout.setTitle(getString(R.string.wifi_setting), 18, getResources().getColor(R.color.black));
		
		headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
		headerLayout.setRightSubmit(R.string.submit,
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wifiName = wifiNameEdit.getText().toString();
				wifiPassword = passwordEdit.getText().toString();
				if (wifiPassword == null) {
					wifiPassword = "";
				}
				
				if (!TextUtils.isEmpty(wifiName)) {
					// The password must be empty or at least 8 characters long: "" and "abcd1234"
					// pass, while "abc1234" (7 characters) is rejected with a toast.
					if (wifiPassword.length() == 0 || wifiPassword.length() >= 8) {
						KeyboardUtil.hideKeyboard(passwordEdit, getApplicationContext());
						// The Wi-Fi switch is inverted into a disabled flag (open gives 0), while
						// the hidden switch maps directly (open gives 1).
						int disabled = wifiSwitch.isOpened() ? 0 : 1;
						int hidden = hiddenSwitch.isOpened() ? 1 : 0;
						wifiDisabled = disabled;
						wifiHidden = hidden;
						
						// If nothing changed, success is reported and the screen closes without
						// contacting the box. Without a cached config the box is unknown, so the
						// save fails.
						if (RoamApplication.boxConfig == null) {
							presenter.sendEmptyMessage(1303);
						}
						else if (wifiName.equals(RoamApplication.boxConfig.lan_ssid)
								&& wifiPassword.equals(RoamApplication.boxConfig.lan_password)
								&& disabled == RoamApplication.boxConfig.lanDisabled
								&& hidden == RoamApplication.boxConfig.lanHidden) {
							ToastUtil.show(RoamBoxWifiEditActivity.this, getString(R.string.config_save_success));
							finish();
						}
						else {
							// saveWifiConfig is reached only when boxConfig is non-null, which it
							// relies on when reading lan_ip and lan_channel.
							saveWifiConfig(wifiName, wifiPassword, disabled, hidden);
						}
					}
					else {
						ToastUtil.show(RoamBoxWifiEditActivity.this, getString(R.string.password_more_than_8));
					}
				}
				else {
					ToastUtil.show(RoamBoxWifiEditActivity.this, getString(R.string.wifi_name_empty));
				}
			}
		});
		
		wifiNameEdit = (EditText) findViewById(R.id.et_wifi_name);
		passwordEdit = (EditText) findViewById(R.id.et_wifi_password);
		wifiSwitch = (SwitchView) findViewById(R.id.switch_wifi);
		hiddenSwitch = (SwitchView) findViewById(R.id.switch_wifi_hidden);
		hiddenLayout = (LinearLayout) findViewById(R.id.layout_wifi_hidden);
		
		if (RoamApplication.boxConfig != null) {
			wifiNameEdit.setText(RoamApplication.boxConfig.lan_ssid);
			wifiNameEdit.setSelection(wifiNameEdit.getText().length());
			passwordEdit.setText(RoamApplication.boxConfig.lan_password);
			passwordEdit.setSelection(passwordEdit.getText().length());
			// A disabled network starts with its switch off, the hidden row invisible and both
			// fields locked, the same state the switch listener below sets when switched off.
			if (RoamApplication.boxConfig.lanDisabled == 0) {
				wifiSwitch.setOpened(true);
			}
			else {
				wifiSwitch.setOpened(false);
				hiddenLayout.setVisibility(View.INVISIBLE);
				wifiNameEdit.setEnabled(false);
				passwordEdit.setEnabled(false);
			}
			
			hiddenSwitch.setOpened(RoamApplication.boxConfig.lanHidden == 1 ? true : false);
		}
		
		wifiSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void onStateChanged(SwitchView view, boolean open) {
				// Turning Wi-Fi off only locks the fields and hides the row; the name and password
				// the fields hold are still read on submit.
				view.toggleSwitch(open);
				hiddenLayout.setVisibility(open ? View.VISIBLE : View.INVISIBLE); 
				wifiNameEdit.setEnabled(open);
				passwordEdit.setEnabled(open);
			}
		});
		
		requestHelper = new ApiClient(this);
		progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
	}
	
	/**
	 * No view in this screen uses the activity as its click listener; saving is driven by the
	 * header submit button.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is added in saveWifiConfig on the SIP path and removed only here.
		LinphoneManager.removeListener(chatMessageListener);
	}

	LinphoneChatMessage.LinphoneChatMessageListener chatMessageListener = new LinphoneChatMessage.LinphoneChatMessageListener() {
		
		@Override
		public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
			// Only messages carrying the set_lan command built in saveWifiConfig are acted on,
			// matched by their text prefix, so changing that format breaks this check.
			// NotDelivered reports failure, Delivered reports success, and any other state is
			// ignored.
			if (msg.getText().startsWith("{\"method\":\"set_lan\",\"params\":")) {
				if (state == LinphoneChatMessage.State.NotDelivered) {
					presenter.sendEmptyMessage(1303);
				}
				else if (state == LinphoneChatMessage.State.Delivered) {
					presenter.sendEmptyMessage(1302);
				}
			}
		}
		
		@Override
		public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage msg, LinphoneContent content, int offset,
				int size, LinphoneBuffer bufferToFill) {}
		
		@Override
		public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage msg, LinphoneContent content,
				LinphoneBuffer buffer) {}
		
		@Override
		public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage msg, LinphoneContent content,
				int progress, int total) {}
	};
	
	private void saveWifiConfig(String wifiName, String wifiPassword, int disabled, int hidden) {
		progressDialog.show();
		progressDialog.setState(progressDialog.STATE_ROAM_SET);
		
		// The params are positional: name, password, the cached LAN address and channel, then the
		// two 0/1 flags. For example, a visible network that is switched on ends with ..., 0, 0.
		JSONArray array = new JSONArray();
		array.put(wifiName);
		array.put(wifiPassword);
		array.put(RoamApplication.boxConfig.lan_ip);
		array.put(RoamApplication.boxConfig.lan_channel);
		array.put(disabled);
		array.put(hidden);
		
		// Over SIP, success means only that the chat message was delivered; the HTTP path instead
		// waits for the box's reply to parse with attributes "true".
		if (RoamApplication.boxConfig.isConfigBySip) {
			// send the config to the box as a SIP chat message
			String callee = RoamApplication.boxConfig.phone;
			String devid = RoamApplication.boxConfig.devid;
			String command =  String.format("{\"method\":\"set_lan\",\"params\":%s}", array.toString());
			
			// The listener is registered before sending so a quick delivery report is not missed.
			LinphoneManager.addListener(chatMessageListener);
			LinphoneActivity.instance().sendChatMessage(callee, "RoamBox-" + devid, command);
		}
		else {
			String url = AppConfig.boxRpcUrl + RoamApplication.boxAuthToken;
			requestHelper.setLan(url, array, hashCode(), new RequestCallback() {
				
				@Override
				public void onFailure(Map<String, ?> headers) {
					presenter.sendEmptyMessage(1303);
				}
				
				@Override
				public void onSuccess(String content) {
					// As on the SIP path, only an attributes value of exactly "true" counts as
					// success; anything else becomes 1303.
					if (content != null) {
						CommonRoamBox<String> roamBox = GsonUtils.fromJsonType(content, new TypeToken<CommonRoamBox<String>>(){}.getType());
						if (roamBox != null && roamBox.attributes != null
								&& roamBox.attributes.equals("true")) {
							presenter.sendEmptyMessage(1302);
						}
						else {
							presenter.sendEmptyMessage(1303);
						}
					}
				}
			});
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1302: // wifi config accepted, box reboots
			progressDialog.setMessage(getString(R.string.rebooting_roam_box));
			// The dialog stays up during the eight-second wait, now showing the rebooting message,
			// before 1312 completes the save.
			presenter.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					presenter.sendEmptyMessage(1312);
				}
			}, 8 * 1000);
			break;
			
		case 1303: // saving failed
			// The cached config is left unchanged on failure, so the next unchanged-check still
			// compares against the old values.
			progressDialog.dismiss();
			ToastUtil.show(RoamBoxWifiEditActivity.this, getString(R.string.config_save_error));
			break;
			
		case 1312: // reboot wait finished
			progressDialog.dismiss();
			// The cache is updated only after the reboot wait, and touchListChanged is set.
			RoamApplication.boxConfig.lan_ssid = wifiName;
			RoamApplication.boxConfig.lan_password = wifiPassword;
			RoamApplication.boxConfig.lanDisabled = wifiDisabled;
			RoamApplication.boxConfig.lanHidden = wifiHidden;
			RoamApplication.touchListChanged = true;
			ToastUtil.show(this, getString(R.string.config_save_success));
			finish();
			break;
		}
	}

	@Override
	protected void applyStatusBarColor() {
		int statusBarColor = getResources().getColor(R.color.white);
		
		// Below Android 6.0 (M) the status bar uses roam_color instead of white; light mode is
		// requested in both cases.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			statusBarColor = getResources().getColor(R.color.roam_color);
		}
		StatusBarUtil.setColor(this, statusBarColor);
		StatusBarUtil.setLightMode(this);
	}
	
}
