/*
 * Lets the user change the box's hotspot name, password and on/off state, starting from the config
 * cached in RoamApplication.boxConfig. The done button validates the input, skips the save when
 * nothing differs from the cache, and otherwise calls saveLanConfig. That method sends a set_lan
 * command either as a SIP chat message or through RoamBoxCommands.setLan, depending on
 * boxConfig.isConfigBySip. Both paths end in presenter message 1302 (saved) or 1303 (failed); on
 * 1302 onMessage copies the new values into the cache and closes the screen. The chat listener is
 * registered only on the SIP path and removed in onDestroy.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.view.SwitchView;

import java.util.Map;

import org.json.JSONArray;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

import com.will.http.callback.HttpCallback;

public class RoamBoxHotspotEditActivity extends BaseHeaderActivity {

    private SwitchView wifiSwitch;
    private EditText wifiNameInput;
    private EditText wifiPasswordInput;
    private RoamBoxCommands roamBoxApi;
    private String ssid;
    private String password;
    /**
     * 1 when the hotspot switch is off, 0 when it is on, matching the lanDisabled field of the
     * cached config.
     */
    private int lanDisabledFlag;
    private RoamBoxSettingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_hotspot_edit);
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);

        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text,
                R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.wifi_hotspot), 18, getResources().getColor(R.color.black));
        headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
        headerLayout.setRightSubmit(R.string.done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These fields are read again in onMessage when 1302 arrives, so they must still
                // hold the values that were sent.
                ssid = wifiNameInput.getText().toString();
                password = wifiPasswordInput.getText().toString();

                if (ssid.length() > 0) {
                    // Counts bytes in the default charset, not characters: under UTF-8, eleven
                    // three-byte characters make 33 bytes and are rejected.
                    if (ssid.getBytes().length <= 32) {
                        int pwdLen = password.length();
                        // An empty password is allowed; otherwise it needs at least 8 characters,
                        // so 7 is rejected and 8 passes.
                        if (pwdLen == 0 || pwdLen >= 8) {
                            // Computed before the cache comparison because it is both compared and
                            // sent.
                            lanDisabledFlag = wifiSwitch.isOpened() ? 0 : 1;
                            // Nothing changed: skip sending the config to the box. Without a
                            // cached config the box is unknown, so the save fails.
                            if (RoamApplication.boxConfig == null) {
                                presenter.sendEmptyMessage(1303);
                            } else if (ssid.equals(RoamApplication.boxConfig.lan_ssid)
                                    && password.equals(RoamApplication.boxConfig.lan_password)
                                    && lanDisabledFlag == RoamApplication.boxConfig.lanDisabled) {

                                // Shows the same success toast as a real save without contacting
                                // the box.
                                ToastUtil.show(RoamBoxHotspotEditActivity.this, getString(R.string.config_save_success));
                                finish();
                            } else {
                                saveLanConfig(ssid, password, lanDisabledFlag);
                            }

                        } else {
                            ToastUtil.show(RoamBoxHotspotEditActivity.this, R.string.password_more_than_8);
                        }


                    } else {
                        ToastUtil.show(RoamBoxHotspotEditActivity.this, R.string.wifi_name_less_than_32);
                    }

                } else {
                    ToastUtil.show(RoamBoxHotspotEditActivity.this, R.string.wifi_name_empty);
                }
            }
        });
        wifiSwitch = (SwitchView) findViewById(R.id.switch_hotspot);
        wifiNameInput = (EditText) findViewById(R.id.et_wifi_name);
        wifiPasswordInput = (EditText) findViewById(R.id.et_wifi_password);
        wifiSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateChanged(SwitchView view, boolean checkState) {
                // The listener itself moves the switch to the new state, then enables the name and
                // password fields only while the hotspot is on.
                view.toggleSwitch(checkState);
                wifiNameInput.setEnabled(checkState);
                wifiPasswordInput.setEnabled(checkState);
            }
        });
        // Without a cached config, the fields and switch keep their layout defaults.
        if (RoamApplication.boxConfig != null) {
            wifiNameInput.setText(RoamApplication.boxConfig.lan_ssid);
            wifiNameInput.setSelection(wifiNameInput.getText().length());
            wifiPasswordInput.setText(RoamApplication.boxConfig.lan_password);
            wifiPasswordInput.setSelection(wifiPasswordInput.getText().length());
            // A lanDisabled of 0 opens the switch; any other value leaves it closed.
            wifiSwitch.setOpened(RoamApplication.boxConfig.lanDisabled == 0);
            wifiNameInput.setEnabled(wifiSwitch.isOpened());
            wifiPasswordInput.setEnabled(wifiSwitch.isOpened());
        }
        progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1302:
                // boxConfig is non-null here, because 1302 is posted only from saveLanConfig's
                // paths, which the done handler reaches only when a config is cached.
                RoamApplication.boxConfig.lan_ssid = ssid;
                RoamApplication.boxConfig.lan_password = password;
                RoamApplication.boxConfig.lanDisabled = lanDisabledFlag;
                RoamApplication.touchListChanged = true;
                progressDialog.dismiss();
                ToastUtil.show(RoamBoxHotspotEditActivity.this, getString(R.string.config_save_success));
                finish();
                break;
            case 1303:
                progressDialog.dismiss();
                ToastUtil.show(RoamBoxHotspotEditActivity.this, R.string.config_save_error);
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the chat listener added by saveLanConfig, so later delivery reports no
        // longer post to this activity's presenter.
        LinphoneManager.removeListener(chatMessageListener);
    }

    /**
     * Expects RoamApplication.boxConfig to be non-null; the done handler checks this before
     * calling.
     */
    private void saveLanConfig(final String ssid, String password, final int disabled) {
        progressDialog.show();
        progressDialog.setState(progressDialog.STATE_ROAM_SET);

        // Positional params in this order: ssid, password, an empty string, "auto", the disabled
        // flag and 0.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(ssid);
        jsonArray.put(password);
        jsonArray.put("");
        jsonArray.put("auto");
        jsonArray.put(disabled);
        jsonArray.put(0);

        // The config goes either as a SIP chat message to the box or through the server API
        if (RoamApplication.boxConfig.isConfigBySip) {
            String phone = RoamApplication.boxConfig.phone;
            String destId = RoamApplication.boxConfig.devid;
            // Produces {"method":"set_lan","params":[...]}, whose prefix the chat listener matches
            // to recognise the delivery report.
            String command = String.format("{\"method\":\"set_lan\",\"params\":%s}",
                    jsonArray.toString());
            // Registered before sending, so the state change for this message is not missed.
            LinphoneManager.addListener(chatMessageListener);
            LinphoneActivity.instance().sendChatMessage(phone, "RoamBox-" + destId, command);

        } else {
            // Created on the first save and reused afterwards.
            if (roamBoxApi == null) {
                roamBoxApi = new RoamBoxCommands(getApplicationContext());
            }
            String ownerId = SessionManager.getInstance().getUserId();
            roamBoxApi.setLan(ownerId, RoamApplication.boxConfig.devid, jsonArray,
                    new HttpCallback() {

                        @Override
                        public void onFailure(Map<String, ?> headers) {
                            super.onFailure(headers);
                            presenter.sendEmptyMessage(1303);
                        }

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // Any successful HTTP response counts as saved; the body is not
                            // inspected, unlike the setting screen's check for "true".
                            presenter.sendEmptyMessage(1302);
                        }
                    });
        }
    }

    LinphoneChatMessage.LinphoneChatMessageListener chatMessageListener
            = new LinphoneChatMessage.LinphoneChatMessageListener() {
        @Override
        public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int offset, int total) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, LinphoneBuffer linphoneBuffer) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int offset, int size, LinphoneBuffer linphoneBuffer) {

        }

        // Only set_lan messages are handled: Delivered maps to 1302, NotDelivered to 1303, and
        // other states are ignored, so the progress dialog stays up until one of those two
        // arrives.
        @Override
        public void onLinphoneChatMessageStateChanged(LinphoneChatMessage linphoneChatMessage, LinphoneChatMessage.State state) {
            String command = linphoneChatMessage.getText();
            if (command.startsWith("{\"method\":\"set_lan\",\"params\":")) {
                if (state == LinphoneChatMessage.State.NotDelivered) {
                    presenter.sendEmptyMessage(1303);

                } else if (state == LinphoneChatMessage.State.Delivered) {
                    presenter.sendEmptyMessage(1302);
                }
            }
        }
    };

    @Override
    protected void applyStatusBarColor() {
        int color = getResources().getColor(R.color.white);
        // roam_color below Android M, white from M on.
        int statusColor = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? getResources().getColor(R.color.roam_color) : color;
        StatusBarUtil.setColor(this, statusColor);
        StatusBarUtil.setColor(this, null);
    }
}
