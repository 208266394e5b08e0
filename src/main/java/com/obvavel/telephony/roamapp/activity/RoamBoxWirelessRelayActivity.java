/*
 * First step of pointing the roam box at an upstream Wi-Fi network. Tapping the Wi-Fi row opens
 * SelectWiFiActivity with request code 100, and onActivityResult puts the returned wifi_name into
 * the row. Next passes that name to RoamBoxWirelessPasswordActivity without wifi_update, so the
 * password screen does a first-time save. The underlined skip link opens
 * RoamBoxHotspotSettingActivity instead. onMessage handles the same save result codes as the
 * password screen: 1318 records a wireless DHCP setting in RoamApplication.boxConfig and moves on
 * to phone settings, while 1319 and 1320 report a failed save.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;

public class RoamBoxWirelessRelayActivity extends BaseHeaderActivity {
    private LinearLayout wifiSelectLayout;
    private TextView wifiNameView;
    private TextView nextView;
    private TextView stepOverView;
    /**
     * Taken from the row when Next is pressed and written to boxConfig.apcli_ssid on 1318.
     */
    private String wifiName;
    private String password;
    private RoamBoxSettingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_wireless_relay);
        initView();
    }

    private void initView() {
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text,
                R.drawable.nav_back_arrow_green,null);
        headerLayout.setTitle(getString(R.string.connect_wifi), 18,
                getResources().getColor(R.color.black));

        wifiSelectLayout = (LinearLayout)findViewById(R.id.layout_wifi_select);
        wifiNameView = (TextView)findViewById(R.id.tv_wifi_name);
        nextView = (TextView)findViewById(R.id.tv_next);
        stepOverView = (TextView)findViewById(R.id.tv_step_over);
        // Underlines the whole skip text, from index 0 to its length.
        SpannableString spannableString = new SpannableString(getString(R.string.step_over_and_use_flow));
        spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepOverView.setText(spannableString);
        wifiSelectLayout.setOnClickListener(this);
        nextView.setOnClickListener(this);
        stepOverView.setOnClickListener(this);
        loadingDialog = new RoamBoxSettingDialog(this,
                getString(R.string.saving_config));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_wifi_select: {
                Bundle bundle = new Bundle();
                // Sends the row's current text to the picker as wifi_name.
                bundle.putString("wifi_name",wifiNameView.getText().toString());
                startActivityForResultWithExtras(SelectWiFiActivity.class, 100, bundle);
            }
            break;
            case R.id.tv_next: {
                wifiName = wifiNameView.getText().toString();
                // An empty row, for example before any network was picked, shows a toast instead
                // of moving on.
                if(wifiName.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("wifi_name", wifiName);
                    startActivityWithExtras(RoamBoxWirelessPasswordActivity.class,
                            bundle);
                } else {
                    ToastUtil.show(this, R.string.wifi_name_empty);
                }


            }
            break;
            case R.id.tv_step_over: {
                startActivityWithExtras(RoamBoxHotspotSettingActivity.class, null);
            }
            break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1318: {
                RoamApplication.boxConfig.wan_type = "wireless";
                RoamApplication.boxConfig.wan_proto = "dhcp";
                RoamApplication.boxConfig.apcli_ssid = wifiName;
                RoamApplication.boxConfig.apcli_password = password;
                loadingDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putBoolean("type_4g", true);
                startActivityWithExtras(RoamBoxPhoneSettingActivity.class, bundle);

            }
            break;
            case 1319:
            case 1320: {
                loadingDialog.dismiss();
                ToastUtil.show(this, R.string.config_save_error);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 100 that carries data updates the row; a cancelled
        // pick leaves it unchanged.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            if(data != null) {
                wifiNameView.setText(data.getStringExtra("wifi_name"));
            }
        }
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
