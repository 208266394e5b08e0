/*
 * Lets the user change the box's LAN IP and channel. Current values come from
 * RoamApplication.boxConfig, and the channel is picked in RoamBoxChannelActivity under request
 * code 100. Saving sends a keyless JSON array through ApiClient.setLan. The reply becomes code
 * 1302 (saved) or 1304 (failed), which is sent to presenter and handled in onMessage; that closes
 * the progress dialog and shows a toast.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONArray;

public class RoamBoxAdvancedSettingActivity extends BaseHeaderActivity {
    private LinearLayout channelLayout;
    private TextView channelText;
    private EditText lanIpInput;
    private TextView saveView;
    /**
     * Saving dialog, shown when a save starts and dismissed by both outcomes in onMessage.
     */
    private RoamBoxSettingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_advanced_setting);

        initSettingViews();
    }

    public void initSettingViews() {
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.advanced_setting), 18, getResources().getColor(R
                .color.black));
        channelLayout = (LinearLayout) findViewById(R.id.layout_channel_select);
        channelText = (TextView) findViewById(R.id.tv_channel);
        lanIpInput = (EditText) findViewById(R.id.et_lan_ip);
        saveView = (TextView) findViewById(R.id.tv_save_config);
        // Fields are prefilled only when a config with a channel is loaded; otherwise they keep
        // the layout defaults. The cursor is placed after the IP so that typing appends to it.
        if (RoamApplication.boxConfig != null && RoamApplication.boxConfig.lan_channel != null) {
            channelText.setText(RoamApplication.boxConfig.lan_channel);
            lanIpInput.setText(RoamApplication.boxConfig.lan_ip);
            lanIpInput.setSelection(lanIpInput.getText().length());
        }

        channelLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_channel_select:
                // The current channel goes out under the key channel, and the chosen one comes
                // back under the same key in onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putString("channel", channelText.getText().toString());
                startActivityForResultWithExtras(RoamBoxChannelActivity.class, 100,
                        bundle);

                break;
            case R.id.tv_save_config:
                String ip = lanIpInput.getText().toString();
                // Saving runs only with a non-empty IP; an empty field does nothing and shows no
                // message. The IP format is not checked here.
                if (ip.length() > 0) {
                    progressDialog.show();
                    progressDialog.setState(progressDialog.STATE_ROAM_SET);
                    saveConfig(lanIpInput.getText().toString(), channelText.getText().toString());
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, leaves the shown channel unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK
                && data !=
                null) {
            channelText.setText(data.getStringExtra("channel"));
        }
    }

    /**
     * Values are sent by position with no keys: SSID, password, IP, channel. Keep this order. SSID
     * and password are resent unchanged from boxConfig. Without a loaded config there is nothing
     * to resend, so the save fails.
     */
    private void saveConfig(String lanIp, String channel) {
        if (RoamApplication.boxConfig == null) {
            presenter.sendEmptyMessage(1304);
            return;
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(RoamApplication.boxConfig.lan_ssid);
        jsonArray.put(RoamApplication.boxConfig.lan_password);
        jsonArray.put(lanIp);
        jsonArray.put(channel);
        ApiClient apiClient = new ApiClient(this);
        // The RPC URL is boxRpcUrl with the auth token appended directly to it.
        apiClient.setLan(AppConfig.boxRpcUrl + RoamApplication.boxAuthToken, jsonArray, hashCode
                (), new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                presenter.sendEmptyMessage(1304);
            }

            @Override
            public void onSuccess(String json) {
                CommonRoamBox<String> commonRoamBox = GsonUtils.fromJsonType(json,
                        new TypeToken<CommonRoamBox<String>>() {
                }.getType());
                // Success requires attributes to be exactly the string "true". A null or
                // unparsable reply, or any other value, counts as failure and sends 1304.
                if (commonRoamBox != null && commonRoamBox.attributes != null && commonRoamBox
                        .attributes.equals("true")) {
                    presenter.sendEmptyMessage(1302);
                } else {
                    presenter.sendEmptyMessage(1304);
                }
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1302:
                progressDialog.dismiss();
                ToastUtil.show(this, getString(R.string.config_save_success));
                finish();
                break;
            case 1304:
                progressDialog.dismiss();
                ToastUtil.show(this, getString(R.string.config_save_error));
                break;
        }
    }

    @Override
    protected void applyStatusBarColor() {
        int statusBarColor = getResources().getColor(R.color.white);
        int finalStatusBarColor;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finalStatusBarColor = getResources().getColor(R.color.roam_color);  //选择合适的颜色
        } else {
            finalStatusBarColor = statusBarColor;
        }
        StatusBarUtil.setColor(this, finalStatusBarColor);
        StatusBarUtil.setLightMode(this);
    }
}
