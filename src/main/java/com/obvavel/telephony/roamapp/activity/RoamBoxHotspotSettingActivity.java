/*
 * Offers to set the box's hotspot name and password before moving on to phone setup, or lets the
 * user skip that step. Next validates the input and calls saveWifiConfig, which sends a set_lan
 * command through RoamBoxCommands.setLan. Its callback posts 1302 when the box answers "true",
 * 1303 for any other answer, and 1304 when the request fails. On 1302, onMessage updates the
 * cached name and password and opens the phone-setting page, the same page the skip link opens.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;

import java.util.Map;

import org.json.JSONArray;

import com.will.http.callback.HttpCallback;

public class RoamBoxHotspotSettingActivity extends BaseHeaderActivity {

    private EditText wifiNameInput;
    private EditText wifiPasswordInput;
    private TextView stepOverText;
    private TextView nextText;
    private RoamBoxCommands roamBoxApi;
    /**
     * Kept in fields so onMessage can copy the sent values into boxConfig on success.
     */
    private String ssid;
    private String password;
    private RoamBoxSettingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_hotspot_setting);
        initView();
    }

    private void initView() {
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text,
                R.drawable.nav_back_arrow_green, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard tied to the name field before finishing.
                        KeyboardUtil.hideKeyboard(wifiNameInput, getApplicationContext());
                        finish();
                    }
                });
        headerLayout.setTitle(getString(R.string.hotspot_setting),
                18, getResources().getColor(R.color.black));

        wifiNameInput = (EditText) findViewById(R.id.et_wifi_name);
        wifiPasswordInput = (EditText) findViewById(R.id.et_wifi_password);
        nextText = (TextView) findViewById(R.id.tv_next);
        stepOverText = (TextView) findViewById(R.id.tv_step_over);
        // Reads boxConfig.devid, so the screen needs a loaded box config when it opens; the name
        // field starts as RoamBox- plus the device id.
        wifiNameInput.setText("RoamBox-" + RoamApplication.boxConfig.devid);

        SpannableString spanStr = new SpannableString(getString(R.string.step_over_hotspot_setting));
        spanStr.setSpan(new UnderlineSpan(), 0,
                spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepOverText.setText(spanStr);
        nextText.setOnClickListener(this);
        stepOverText.setOnClickListener(this);
        progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                ssid = wifiNameInput.getText().toString();
                password = wifiPasswordInput.getText().toString();

                if (ssid.length() > 0) {
                    // Byte count in the default charset, so multi-byte characters use up the
                    // 32-byte limit faster than ASCII does.
                    if (ssid.getBytes().length <= 32) {
                        int pwdLen = password.length();
                        // Empty, or at least 8 characters: a 5-character password shows the
                        // password toast and nothing is sent.
                        if (pwdLen == 0 || pwdLen >= 8) {
                            saveWifiConfig(ssid, password);
                        } else {
                            ToastUtil.show(this, R.string.password_more_than_8);
                        }

                    } else {
                        ToastUtil.show(this, R.string.wifi_name_less_than_32);
                    }

                } else {
                    ToastUtil.show(this, R.string.wifi_name_empty);
                }
                break;

            case R.id.tv_step_over:
                // Skipping leaves the box settings untouched and goes to the same page, with the
                // same bundle, as a successful save.
                openPhoneSettingPage();
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1302:
                progressDialog.dismiss();
                // Only name and password are cached; lanDisabled in boxConfig is left as it was.
                RoamApplication.boxConfig.lan_ssid = ssid;
                RoamApplication.boxConfig.lan_password = password;
                openPhoneSettingPage();
                break;
            case 1303:
            // 1303 means the box replied without confirming, 1304 that the request itself failed;
            // the user sees the same error toast for both.
            case 1304:
                progressDialog.dismiss();
                ToastUtil.show(this, R.string.config_save_error);
                break;
        }
    }

    private void saveWifiConfig(final String ssid, String password) {
        // Created lazily on the first save and reused for later attempts.
        if (roamBoxApi == null) {
            roamBoxApi = new RoamBoxCommands(getApplicationContext());
        }
        // The dialog stays up until onMessage receives 1302, 1303 or 1304.
        progressDialog.show();
        progressDialog.setState(progressDialog.STATE_ROAM_SET);

        // Same order as the hotspot edit screen's params, but the fifth value is fixed at 0 where
        // that screen sends its disabled flag.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(ssid);
        jsonArray.put(password);
        jsonArray.put("");
        jsonArray.put("auto");
        jsonArray.put(0);
        jsonArray.put(0);

        String ownerId = SessionManager.getInstance().getUserId();
        roamBoxApi.setLan(ownerId, RoamApplication.boxConfig.devid, jsonArray,
                new HttpCallback() {

                    @Override
                    public void onFailure(Map<String, ?> headers) {
                        super.onFailure(headers);
                        presenter.sendEmptyMessage(1304);
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // A null body counts as a failure (1303), just like a reply other than
                        // "true".
                        if (response != null) {
                            CommonRoamBox<String> roamBox = GsonUtils.fromJsonType(
                                    response, new TypeToken<CommonRoamBox<String>>() {
                                    }.getType());

                            // The box answers "true" when the settings were applied
                            if (roamBox != null && roamBox.attributes != null
                                    && roamBox.attributes.equals("true")) {
                                presenter.sendEmptyMessage(1302);
                            } else {
                                presenter.sendEmptyMessage(1303);
                            }
                        } else {
                            presenter.sendEmptyMessage(1303);
                        }

                    }
                });
    }

    private void openPhoneSettingPage() {
        // type_4g is set to true on both the save path and the skip path.
        Bundle bundle = new Bundle();
        bundle.putBoolean("type_4g", true);
        startActivityWithExtras(RoamBoxPhoneSettingActivity.class, bundle);
    }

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
