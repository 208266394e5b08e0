/*
 * Collects the password for a Wi-Fi network chosen earlier and pushes a wireless WAN setting to
 * the roam box. The Connect button either saves a first-time setup over HTTP through
 * applyWirelessConfig or, when the extras carry wifi_update, sends the change through
 * sendWanConfig, which uses a SIP chat message or HTTP depending on boxConfig. Network callbacks
 * only post a message code to presenter, and onMessage does the UI work and updates the shared
 * RoamApplication.boxConfig. Codes 100, 1153 and 101 chain a device connect, a config reload and
 * an auth-failure report. chatListener is registered when a SIP message is sent and removed in
 * onDestroy.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.helper.ActivityStack;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONArray;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

public class RoamBoxWirelessPasswordActivity extends BaseHeaderActivity {
    private EditText passwordInput;
    private TextView tipView;
    /**
     * SSID passed in as the wifi_name extra; it is shown in the tip, sent to the box and, on
     * success, written to boxConfig.apcli_ssid.
     */
    private String wifiName;
    /**
     * Text read when Connect is pressed, kept so the 1318 handler can store it as
     * boxConfig.apcli_password once the box accepts it.
     */
    private String password;
    /**
     * Created on first use by whichever request method runs first, then reused.
     */
    private RoamBoxCommands roamBoxApi;
    /**
     * Shown before each save and dismissed by the result cases in onMessage; a null HTTP response
     * posts no code, so the dialog then stays up.
     */
    private RoamBoxSettingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_wireless_password);
        initView();
    }

    private void initView() {
        // The extras are read here for the SSID; the click handler and the 1318 case read them
        // again for wifi_update and wifi_wanType.
        Bundle bundle = getIntentExtras();
        wifiName = bundle.getString("wifi_name");
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text,
                R.drawable.nav_back_arrow_green,null);
        headerLayout.setTitle(getString(R.string.enter_password), 18,
                getResources().getColor(R.color.black));
        headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
        headerLayout.setRightSubmit(R.string.wifi_enter_password_connect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordInput.getText().toString();
                int length = password.length();
                // An empty password passes, as for an open network, while 1 to 7 characters are
                // rejected: a 5-character entry shows the toast, while 0 or 12 characters go on to
                // be sent.
                if(length!=0 && length < 8) {
                    ToastUtil.show(getApplicationContext(), R.string.password_more_than_8);
                }else {
                    Bundle bundle = getIntentExtras();
                    boolean update = bundle.getBoolean("wifi_update", false);
                    // A first-time setup always sends wan type "wireless" over HTTP; an update
                    // sends the wan type from the extras by whichever channel boxConfig selects.
                    if(!update) {
                        applyWirelessConfig(wifiName, password);
                    } else {
                        String wanType = bundle.getString("wifi_wanType");
                        // If type, SSID and password all match what boxConfig already holds,
                        // nothing is sent and the screen just closes. This branch needs the
                        // wifi_wanType extra and a loaded boxConfig.
                        if(wanType.equals(RoamApplication.boxConfig.wan_type)
                                && wifiName.equals(RoamApplication.boxConfig.apcli_ssid)
                                && password.equals(RoamApplication.boxConfig.apcli_password)) {
                            finish();
                        } else {
                            sendWanConfig(wanType, wifiName, password);
                        }
                    }

                }
            }
        });
        tipView = (TextView)findViewById(R.id.tv_password_input_tip);
        passwordInput = (EditText)findViewById(R.id.et_wifi_password);
        loadingDialog = new RoamBoxSettingDialog(this,
                getString(R.string.saving_config));
        // Fills the tip's format placeholder with the SSID.
        tipView.setText(String.format(getString(R.string.wifi_password_input), wifiName));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }

    /**
     * Does the UI side of each result code that the callbacks below post to presenter.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Code 100 starts a chain: connect to the device, on success (1153) reload its config,
            // and if the reload reports apcli_authfailed, post 101 to show the wrong-password tip.
            case 100: {
                checkDeviceConnection(RoamApplication.boxConfig.devid);
            }
            break;
            case 101: {
                loadingDialog.dismiss();
                ToastUtil.show(getApplicationContext(),
                        getString(R.string.wifi_password_error_tip));
            }
            break;
            case 1310:
            case 1311:{
                loadingDialog.dismiss();
                ToastUtil.show(getApplicationContext(),
                        getString(R.string.get_roam_box_config_error));
            }
            break;
            case 1318: {
                loadingDialog.dismiss();
                // Records the accepted setting in the shared config so other screens see it
                // without a reload.
                RoamApplication.boxConfig.wan_type = "wireless";
                RoamApplication.boxConfig.wan_proto = "dhcp";
                RoamApplication.boxConfig.apcli_ssid = wifiName;
                RoamApplication.boxConfig.apcli_password = password;
                Bundle bundle = getIntentExtras();
                boolean update = bundle.getBoolean("wifi_update", false);
                // For an update, the wan type from the extras replaces "wireless",
                // touchListChanged is raised, and the caller gets RESULT_OK with the SSID.
                if(update) {
                    String wanType = bundle.getString("wifi_wanType");
                    RoamApplication.boxConfig.wan_type = wanType;
                    RoamApplication.touchListChanged = true;
                    Intent intent = new Intent();
                    intent.putExtra("wifi_name", wifiName);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = getIntent();
                    boolean first = intent.getBooleanExtra("wifi_first_setup", false);
                    // In first-time setup this screen and any open SelectWiFiActivity are closed;
                    // otherwise the flow goes on to phone settings with type_4g set.
                    if (first) {
                        RoamApplication.touchListChanged = true;
                        ActivityStack.finishActivityOfClass(SelectWiFiActivity.class);
                        finish();
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("type_4g", true);
                        startActivityWithExtras(RoamBoxPhoneSettingActivity.class, mBundle);
                    }
                }
            }
            break;
            case 1319:
            case 1320: {
                loadingDialog.dismiss();
                ToastUtil.show(this, R.string.config_save_error);
            }
            break;
            // Posted when the device connect in checkDeviceConnection fails.
            case 1154:{
                ToastUtil.show(getApplicationContext(), getString(R.string.roam_box_ble_connect_error));
            }
            break;
            // Device connect succeeded, so the config is fetched next.
            case 1153:{
                loadRoamBoxConfig();
            }
            break;
        }
    }

    /**
     * Saves a first-time wireless setup over HTTP with args [wireless, dhcp, ssid, password]. The
     * dialog is shown before the null check so that the 1320 posted for a missing boxConfig
     * dismisses it.
     */
    private void applyWirelessConfig(String wifiName, String password) {

        if (roamBoxApi == null) {
            roamBoxApi = new RoamBoxCommands(getApplicationContext());
        }
        loadingDialog.show();
        loadingDialog.setState(loadingDialog.STATE_ROAM_SET);
        JSONArray args = new JSONArray();
        args.put("wireless");
        args.put("dhcp");
        args.put(wifiName);
        args.put(password);
        String userId = SessionManager.getInstance().getUserId();
        if(RoamApplication.boxConfig == null) {
            presenter.sendEmptyMessage(1320);
            return;
        }

        roamBoxApi.setWan(userId, RoamApplication.boxConfig.devid, args,
                new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> map) {
                        presenter.sendEmptyMessage(1320);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (null != response) {
                            CommonRoamBox<String> box = GsonUtils.fromJsonType(
                                    response, new TypeToken<CommonRoamBox<String>>() {
                                    }.getType());
                            // Success only when the box returns the string attribute "true"; any
                            // other parsed value, or a response that parses to null, becomes 1319.
                            if (box != null && box.attributes != null
                                    &&  box.attributes.equals("true")) {
                                presenter.sendEmptyMessage(1318);
                                return;
                            }
                            presenter.sendEmptyMessage(1319);
                        }
                    }
                });

    }

    /**
     * Fetches the device's current config and replaces RoamApplication.boxConfig with it, then
     * posts 101 when the box flags apcli_authfailed and 1309 otherwise; an empty parse posts 1310
     * and a transport failure 1311.
     */
    private void loadRoamBoxConfig() {
        if (roamBoxApi == null) {
            roamBoxApi = new RoamBoxCommands(getApplicationContext());
        }
        String userId = SessionManager.getInstance().getUserId();
        roamBoxApi.getAllDevices(userId, RoamApplication.boxConfig.devid,
                new HttpCallback(){
                    @Override
                    public void onFailure(Map<String, ?> map) {
                        super.onFailure(map);
                        presenter.sendEmptyMessage(1311);
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (null != response) {
                            CommonRoamBox<RoamBoxConfigBean> box = GsonUtils.fromJsonType(
                                    response, new TypeToken<CommonRoamBox<RoamBoxConfigBean>>() {
                                    }.getType());
                            if (box == null
                                    || box.attributes == null) {
                                presenter
                                        .sendEmptyMessage(1310);
                                return;
                            }
                            // Replaces the shared config object, so later reads see the fresh
                            // apcli_authfailed and other fields.
                            RoamApplication.boxConfig = box.attributes;
                            if(RoamApplication.boxConfig.apcli_authfailed) {
                                presenter.sendEmptyMessage(101);
                            } else {
                                presenter
                                        .sendEmptyMessage(1309);
                            }
                        }
                    }
                });
    }

    /**
     * Connects to the device by id; failure posts 1154 and success posts 1153, which triggers
     * loadRoamBoxConfig.
     */
    private void checkDeviceConnection(String devId){
        if (roamBoxApi == null) {
            roamBoxApi = new RoamBoxCommands(getApplicationContext());
        }
        roamBoxApi.connect(devId, new HttpCallback(){
            @Override
            public void onFailure(Map<String, ?> map) {
                super.onFailure(map);
                presenter.sendEmptyMessage(1154);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                presenter.sendEmptyMessage(1153);
            }
        });
    }

    /**
     * Maps delivery states of the SIP set_wan message onto the same 1318 and 1319 codes the HTTP
     * path uses, so onMessage handles both channels alike.
     */
    LinphoneChatMessage.LinphoneChatMessageListener chatListener = new LinphoneChatMessage.LinphoneChatMessageListener() {
        @Override
        public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
            String message = msg.getText();
            // Only messages starting with the set_wan prefix built in sendWanConfig count; states
            // other than Delivered and NotDelivered post nothing.
            if(message.startsWith("{\"method\":\"set_wan\",\"params\":")) {
                if(state == LinphoneChatMessage.State.NotDelivered) {
                    presenter.sendEmptyMessage(1319);
                } else if(state == LinphoneChatMessage.State.Delivered) {
                    presenter.sendEmptyMessage(1318);
                }
            }
        }

        @Override
        public void onLinphoneChatMessageFileTransferReceived(
                LinphoneChatMessage linphoneChatMessage,
                LinphoneContent linphoneContent,
                LinphoneBuffer linphoneBuffer) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferSent(
                LinphoneChatMessage linphoneChatMessage,
                LinphoneContent linphoneContent,
                int offset,
                int size,
                LinphoneBuffer linphoneBuffer) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferProgressChanged(
                LinphoneChatMessage linphoneChatMessage,
                LinphoneContent linphoneContent,
                int offset,
                int total) {

        }
    };

    /**
     * Sends an updated WAN setting with args [wanType, dhcp, ssid, password]. It reads boxConfig
     * without a null check, as the click handler has already read its fields on this path.
     */
    private void sendWanConfig(String wanType, String wifiName, String password) {
        String phone;
        String devid;
        loadingDialog.show();
        loadingDialog.setState(loadingDialog.STATE_ROAM_SET);
        JSONArray args = new JSONArray();
        args.put(wanType);
        args.put("dhcp");
        args.put(wifiName);
        args.put(password);
        if(RoamApplication.boxConfig.isConfigBySip) {
            // The box is configured over SIP: the command goes out as a chat message
            phone = RoamApplication.boxConfig.phone;
            devid = RoamApplication.boxConfig.devid;
            String message = String.format("{\"method\":\"set_wan\",\"params\":%s}", args.toString());
            // The listener is added before sending so the delivery state change reaches it;
            // onDestroy removes it.
            LinphoneManager.addListener(chatListener);
            LinphoneActivity.instance().sendChatMessage(phone,
                    "RoamBox-" + devid, message);
        } else {
            if (roamBoxApi == null) {
                roamBoxApi = new RoamBoxCommands(getApplicationContext());
            }
            String userId = SessionManager.getInstance().getUserId();
            // Same HTTP request and result mapping as applyWirelessConfig, but with the wan type
            // taken from the extras.
            roamBoxApi.setWan(userId, RoamApplication.boxConfig.devid, args,
                    new HttpCallback() {
                        @Override
                        public void onFailure(Map<String, ?> map) {
                            presenter.sendEmptyMessage(1320);
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (null != response) {
                                CommonRoamBox<String> box = GsonUtils.fromJsonType(
                                        response, new TypeToken<CommonRoamBox<String>>() {
                                        }.getType());
                                if (box != null && box.attributes != null
                                        && box.attributes.equals("true")) {
                                    presenter.sendEmptyMessage(1318);
                                    return;
                                }
                                presenter.sendEmptyMessage(1319);
                            }
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not the SIP branch ever added the listener.
        LinphoneManager.removeListener(chatListener);
    }

    @Override
    protected void applyStatusBarColor() {
        int white = getResources().getColor(R.color.white);
        int targetColor;
        // Android offers dark status-bar icons only from API 23 (M), so below that the bar takes
        // roam_color instead of white.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            targetColor = getResources().getColor(R.color.roam_color);
        } else {
            targetColor = white;
        }
        StatusBarUtil.setColor(this,  targetColor);
        StatusBarUtil.setLightMode(this);
    }
}
