/*
 * Lets the user choose the Wi-Fi network the box uses as its uplink and switch the uplink between
 * "wireless" and "mobile", then sends that choice to the box. On create it reads the cached
 * RoamApplication.boxConfig and fills the network list. Boxes configured over SIP get the list
 * through a SIP chat request, and a BoxReceiver delivers the answer; other boxes get it through an
 * HTTP call. Every list and save outcome is posted to the presenter and handled in onMessage. A
 * save sends the array [wan type, "dhcp", ssid, password], and onMessage copies these values into
 * boxConfig only after a success message.
 */
package com.obvavel.telephony.roamapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.WifiListAdapter;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.receiver.BoxReceiver;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.view.SwitchView;
import com.will.http.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

public class RoamBoxWirelessRelayEditActivity extends BaseHeaderActivity {
    private SwitchView wirelessSwitch;
    private TextView wifiNameText;
    private TextView wifiSelectTip;
    private RelativeLayout selectedWifiLayout;
    /**
     * Holds the scanned network names and is given to wifiListAdapter. Both the SIP receiver and
     * the HTTP callback clear and refill this same list rather than replacing it, then post 1357
     * so onMessage hands it to the adapter again.
     */
    private ArrayList<String> wifiNames;
    private ListView wifiListView;
    private WifiListAdapter wifiListAdapter;
    /**
     * Created on first HTTP use by either loadWifiList or sendWifiConfig, then reused for both
     * getWifis and setWan.
     */
    private RoamBoxCommands relayApi;
    /**
     * Exists only when the box is configured over SIP and stays null otherwise, which is why
     * onDestroy checks it before unregistering.
     */
    private BoxReceiver wifiScanner;
    /**
     * Set by saveWifiConfig when a save starts and by onActivityResult when a network is picked.
     * It is copied into boxConfig on success and removed from the shown list when 1357 arrives.
     */
    private String wifiName;
    private String wifiPassword;
    private RoamBoxSettingDialog savingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_wireless_relay_edit);
        initView();
    }

    private void initView() {
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.connect_wifi), 18, getResources().getColor(R.color.black));

        wifiListView = (ListView) findViewById(R.id.lv_wifi_list);
        wifiNames = new ArrayList<>();
        wifiListAdapter = new WifiListAdapter(this, wifiNames);
        wifiListView.setAdapter(wifiListAdapter);

        wirelessSwitch = (SwitchView) findViewById(R.id.switch_wireless);
        wifiNameText = (TextView) findViewById(R.id.tv_wifi_name);
        wifiSelectTip = (TextView) findViewById(R.id.wifi_select_tip);
        selectedWifiLayout = (RelativeLayout) findViewById(R.id.rl_selected_wifi);
        selectedWifiLayout.setOnClickListener(this);

        // The switch starts on only when the cached uplink type is exactly "wireless". The row for
        // the current network is shown only when a config exists.
        if (RoamApplication.boxConfig != null) {
            wirelessSwitch.setOpened(RoamApplication.boxConfig.wan_type.equals("wireless"));
            wifiNameText.setText(RoamApplication.boxConfig.apcli_ssid);
            selectedWifiLayout.setVisibility(View.VISIBLE);
        } else {
            selectedWifiLayout.setVisibility(View.GONE);
        }
        // A tap opens the password screen with request code 100, passing the name, an update flag
        // and the wan type the switch currently shows. The picked name comes back through
        // onActivityResult.
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String wifi = wifiNames.get(position);
                if (wifi != null) {
                    Bundle args = new Bundle();
                    args.putString("wifi_name", wifi);
                    args.putBoolean("wifi_update", true);
                    args.putString("wifi_wanType", wirelessSwitch.isOpened() ? "wireless" : "mobile");
                    startActivityForResultWithExtras(RoamBoxWirelessPasswordActivity.class, 100, args);
                }
            }
        });
        // The listener sets the switch state itself through toggleSwitch, so a refused change can
        // put the switch back. Turning it on is refused while lanDisabled is 0, with a toast
        // asking to turn off the hotspot. Turning it off is refused while dataEnabled is 0,
        // because the box would then have no way to communicate. Any other change is accepted and
        // saved at once.
        wirelessSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateChanged(SwitchView v, boolean isOpened) {
                if (isOpened && RoamApplication.boxConfig != null && RoamApplication.boxConfig.lanDisabled == 0) {
                    v.toggleSwitch(false);
                    ToastUtil.show(RoamBoxWirelessRelayEditActivity.this, R.string.turn_off_hotspot);

                } else if (!isOpened && RoamApplication.boxConfig.dataEnabled == 0) {
                    v.toggleSwitch(true);
                    TipDialog tipDialog = new TipDialog(RoamBoxWirelessRelayEditActivity.this, "无法关闭WIFI", "当前移动数据已关闭，此时关闭WIFI后，设备将无法正常通信！");
                    tipDialog.setRightButton(getString(R.string.button_ok), null);
                    tipDialog.show();
                } else {
                    v.toggleSwitch(isOpened);
                    saveWifiConfig();
                }
            }
        });
        // Created once and reused for every save; sendWifiConfig shows it, and onMessage dismisses
        // it on each save outcome.
        savingDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
        // Without a cached config there is no box to list networks from or to save to.
        if (RoamApplication.boxConfig == null) {
            finish();
            return;
        }

        // On the SIP path, the answer to get_wifis arrives through this receiver rather than
        // through the chat listener. A non-empty list replaces wifiNames and posts 1357; a null or
        // empty list posts 1358 so the retry path in onMessage runs.
        if (RoamApplication.boxConfig.isConfigBySip) {
            wifiScanner = new BoxReceiver(getApplicationContext(), new BoxReceiver.BoxListener() {
                @Override
                public void onConfigReceived(RoamBoxConfigBean config) {

                }

                @Override
                public void onWifiListReceived(List<String> wifiList) {
                    if (wifiList != null && !wifiList.isEmpty()) {
                        if (wifiNames != null) {
                            wifiNames.clear();
                        }
                        wifiNames.addAll(wifiList);
                        presenter.sendEmptyMessage(1357);
                    } else {
                        presenter.sendEmptyMessage(1358);
                    }
                }
            });
            wifiScanner.register();
        }
        // First request; any retries are started from onMessage when 1358 arrives.
        loadWifiList();
    }

    /**
     * Takes the name from the displayed network row and the password from the cached config, so a
     * switch toggle resends the stored credentials with the new uplink type. A save with an empty
     * name is rejected, and so is one with a 1–7 character password; in both cases the switch is
     * flipped back.
     */
    private void saveWifiConfig() {
        wifiName = wifiNameText.getText().toString();
        wifiPassword = RoamApplication.boxConfig.apcli_password;
        if (wifiName.length() > 0) {
            int pwdLen = wifiPassword.length();
            // Example: a password of length 0 is accepted, length 5 is rejected, and length 8 is
            // accepted.
            if (pwdLen != 0 && pwdLen < 8) {
                ToastUtil.show(this, R.string.password_more_than_8);
                wirelessSwitch.setOpened(!wirelessSwitch.isOpened());
            } else {
                String wifiType = wirelessSwitch.isOpened() ? "wireless" : "mobile";
                // When wan type, SSID and password all equal the cached values, nothing is sent
                // and the success toast is shown right away.
                if (wifiType.equals(RoamApplication.boxConfig.wan_type) &&
                        wifiName.equals(RoamApplication.boxConfig.apcli_ssid) &&
                        wifiPassword.equals(RoamApplication.boxConfig.apcli_password)) {
                    ToastUtil.show(this, getString(R.string.config_save_success));
                } else {
                    sendWifiConfig(wifiType, wifiName, wifiPassword);
                }
            }
        } else {
            ToastUtil.show(this, R.string.wifi_name_empty);
            wirelessSwitch.setOpened(!wirelessSwitch.isOpened());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_selected_wifi:
                String wifi = wifiNameText.getText().toString();
                if (!StringUtil.isEmpty(wifi)) {
                    Bundle args = new Bundle();
                    args.putString("wifi_name", wifi);
                    args.putBoolean("wifi_update", true);
                    args.putString("wifi_wanType", wirelessSwitch.isOpened() ? "wireless" : "mobile");
                    startActivityForResultWithExtras(RoamBoxWirelessPasswordActivity.class, 100, args);
                }
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // 1318 means the save succeeded and 1319/1320 mean it failed. 1357 means a network list is
        // ready, and 1358 means fetching the list failed.
        switch (msg.what) {
            case 1318:
                // The cache changes only here, after success, so a failed save leaves the earlier
                // values in place. wan_proto is set to "dhcp", matching the second element of the
                // array that was sent.
                RoamApplication.boxConfig.wan_type = wirelessSwitch.isOpened() ? "wireless" : "mobile";
                RoamApplication.boxConfig.wan_proto = "dhcp";
                RoamApplication.boxConfig.apcli_ssid = wifiName;
                RoamApplication.boxConfig.apcli_password = wifiPassword;
                // Setting this flag means code outside this screen can see that the box config has
                // changed.
                RoamApplication.touchListChanged = true;
                savingDialog.dismiss();
                ToastUtil.show(this, getString(R.string.config_save_success));
                break;
            case 1319:
            case 1320:
                savingDialog.dismiss();
                ToastUtil.show(this, R.string.config_save_error);
                // Reverses the switch change that started the failed save.
                wirelessSwitch.setOpened(!wirelessSwitch.isOpened());
                break;
            case 1358:
                // retryCount counts retries, so the first request plus three retries gives four
                // attempts before the failure toast.
                if (retryCount < 3) {
                    retryCount++;
                    loadWifiList();
                } else {
                    ToastUtil.show(this, R.string.get_wifi_list_failed);
                }
                break;
            case 1357:
                // The network in wifiName, if one has been set, is dropped from the list so it is
                // not shown in both the list and the selected row.
                if (!StringUtil.isEmpty(wifiName)) {
                    wifiNames.remove(wifiName);
                }
                wifiListAdapter.setWifiNames(wifiNames);
                break;
        }
    }

    /**
     * The array order is the contract: wan type, "dhcp", SSID, password. Over SIP, the message
     * looks like {"method":"set_wan","params":["wireless","dhcp","Home","12345678"]} and goes to
     * "RoamBox-" plus devid, sent from the box's phone account. Over HTTP, only a response whose
     * attributes equal "true" counts as success (1318). Any other parsed response posts 1319, and
     * a transport failure posts 1320.
     */
    private void sendWifiConfig(String wanType, String ssid, String pwd) {
        savingDialog.show();
        savingDialog.setState(savingDialog.STATE_ROAM_SET);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(wanType);
        jsonArray.put("dhcp");
        jsonArray.put(ssid);
        jsonArray.put(pwd);
        if (RoamApplication.boxConfig.isConfigBySip) {
            String account = RoamApplication.boxConfig.phone;
            String devid = RoamApplication.boxConfig.devid;
            String message = String.format("{\"method\":\"set_wan\",\"params\":%s}", jsonArray.toString());
            // The listener is added before sending, so it is already in place when the message's
            // delivery state changes.
            LinphoneManager.addListener(setWanListener);
            LinphoneActivity.instance().sendChatMessage(account, "RoamBox-" + devid, message);
        } else {
            if (relayApi == null) {
                relayApi = new RoamBoxCommands(getApplicationContext());
            }
            String userId = SessionManager.getInstance().getUserId();
            relayApi.setWan(userId, RoamApplication.boxConfig.devid, jsonArray, new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> header) {
                    presenter.sendEmptyMessage(1320);
                }

                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        CommonRoamBox<String> roamBox = GsonUtils.fromJsonType(response, new TypeToken<CommonRoamBox<String>>() {
                        }.getType());
                        if (roamBox != null && roamBox.attributes != null && roamBox.attributes.equals("true")) {
                            presenter.sendEmptyMessage(1318);
                        } else {
                            presenter.sendEmptyMessage(1319);
                        }
                    }
                }
            });
        }
    }

    /**
     * Number of list retries already made; it is checked and incremented only in the 1358 case of
     * onMessage.
     */
    private int retryCount = 0;

    private void loadWifiList() {
        // The SIP path only sends the get_wifis request; the list itself comes back through
        // wifiScanner. The HTTP path parses a CommonRoamBox whose attributes are the list, and a
        // null or empty result posts 1358.
        if (RoamApplication.boxConfig.isConfigBySip) {
            LinphoneManager.addListener(getWifisListener);
            LinphoneActivity.instance().sendChatMessage(RoamApplication.boxConfig.phone,
                    "RoamBox-" + RoamApplication.boxConfig.devid,
                    "{\"method\":\"get_wifis\",\"params\":[]}");
        } else {
            if (relayApi == null) {
                relayApi = new RoamBoxCommands(getApplicationContext());
            }
            String userId = SessionManager.getInstance().getUserId();
            relayApi.getWifis(userId, RoamApplication.boxConfig.devid, new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> header) {
                    presenter.sendEmptyMessage(1358);
                }

                @Override
                public void onSuccess(String response) {
                    CommonRoamBox<List<String>> roamBox = GsonUtils.fromJson(response, new TypeToken<CommonRoamBox<List<String>>>() {
                    });
                    if (roamBox != null && roamBox.attributes != null && !roamBox.attributes.isEmpty()) {
                        if (wifiNames != null) {
                            wifiNames.clear();
                        }
                        wifiNames.addAll(roamBox.attributes);
                        presenter.sendEmptyMessage(1357);
                    } else {
                        presenter.sendEmptyMessage(1358);
                    }
                }
            });
        }
    }


    /***
     * sip 监听
     */
    LinphoneChatMessage.LinphoneChatMessageListener setWanListener = new LinphoneChatMessage.LinphoneChatMessageListener() {
        @Override
        public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
            // Matches the sent text by its prefix, because the params differ with each save.
            // Delivered posts 1318 and NotDelivered posts 1319, while other states are ignored, so
            // success here depends only on the delivery state and no reply content is read.
            String message = msg.getText();
            if (message.startsWith("{\"method\":\"set_wan\",\"params\":")) {
                if (state == LinphoneChatMessage.State.NotDelivered) {
                    presenter.sendEmptyMessage(1319);
                } else if (state == LinphoneChatMessage.State.Delivered) {
                    presenter.sendEmptyMessage(1318);
                }
            }
        }

        @Override
        public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int offset, int total) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int offset, int size, LinphoneBuffer linphoneBuffer) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, LinphoneBuffer linphoneBuffer) {

        }
    };

    /**
     * Only a get_wifis message that was not delivered triggers the retry path. Delivery itself is
     * ignored, because the list arrives separately through the receiver.
     */
    LinphoneChatMessage.LinphoneChatMessageListener getWifisListener = new LinphoneChatMessage.LinphoneChatMessageListener() {
        @Override
        public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
            String message = msg.getText();
            if (state == LinphoneChatMessage.State.NotDelivered && message.equals("{\"method\":\"get_wifis\",\"params\":[]}")) {
                presenter.sendEmptyMessage(1358);
            }
        }

        @Override
        public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int offset, int total) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int offset, int size, LinphoneBuffer linphoneBuffer) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, LinphoneBuffer linphoneBuffer) {

        }
    };

    @Override
    protected void onDestroy() {
        // Both chat listeners are removed whether or not they were ever added; the receiver is
        // unregistered only if it was created.
        super.onDestroy();
        LinphoneManager.removeListener(setWanListener);
        LinphoneManager.removeListener(getWifisListener);
        if (wifiScanner != null) {
            wifiScanner.unregister();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 100 with RESULT_OK is used. Only the returned name is
        // read, and it updates both wifiName and the displayed row, which is made visible.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                selectedWifiLayout.setVisibility(View.VISIBLE);
                String chosenName = data.getStringExtra("wifi_name");
                if (chosenName != null) {
                    wifiName = chosenName;
                    wifiNameText.setText(wifiName);
                }
            }
        }
    }

    @Override
    protected void applyStatusBarColor() {
        // White is used from Android M (API 23) onward; earlier versions use roam_color instead.
        int color = getResources().getColor(R.color.white);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.roam_color);
        }
        StatusBarUtil.setColor(this, color);
        StatusBarUtil.setLightMode(this);
    }
}
