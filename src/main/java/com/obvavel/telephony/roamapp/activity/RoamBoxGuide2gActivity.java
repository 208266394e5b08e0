/*
 * Walks the user through joining the box's Wi-Fi, then finds the box at the phone's gateway
 * address, authenticates, loads its config and picks the next setup screen. Tapping next shows a
 * loading dialog, writes the auth and RPC URLs into AppConfig and calls requestAuthToken. Each
 * step reports back by posting a numbered message to presenter, and onMessage advances the chain.
 * A stored token leads to requestRoamBoxConfig, and a stored config leads to a background
 * connectivity check that picks the phone-setting or the wired-mode screen. Every failure code
 * dismisses the dialog and shows one connection-error toast.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.dialog.RoamDialog;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.WifiHelper;

import java.util.Map;

import com.will.http.callback.HttpCallback;

public class RoamBoxGuide2gActivity extends BaseHeaderActivity {

    private TextView goWifiText;
    private TextView nextText;
    /**
     * Created anew on each tap of next and left showing through the auth and config requests; only
     * the final navigation codes and the error codes in onMessage dismiss it.
     */
    private RoamDialog loadingDialog;
    private ApiClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_guide_2g);
        initView();
    }

    private void initView() {
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text,
                R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.connect_roam_box),
                18, getResources().getColor(R.color.black));
        goWifiText = (TextView) findViewById(R.id.tv_go_wifi);
        nextText = (TextView) findViewById(R.id.tv_next);
        SpannableString spanStr = new SpannableString(getString(R.string.go_to_wifi));
        spanStr.setSpan(new UnderlineSpan(), 0,
                spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        goWifiText.setText(spanStr);
        goWifiText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        httpClient = new ApiClient(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.tv_next:
                loadingDialog = new RoamDialog(this, getString(R.string.connecting));
                loadingDialog.show();
                // The box's RPC endpoints are addressed through the current Wi-Fi gateway
                String gateway = WifiHelper.getGatewayAddress(getApplicationContext());
                AppConfig.boxAuthUrl = new StringBuilder("http://")
                        .append(gateway)
                        .append("/cgi-bin/luci/rpc/auth").toString();
                AppConfig.boxRpcUrl = new StringBuilder("http://")
                        .append(gateway)
                        .append("/cgi-bin/luci/rpc/roambox?auth=").toString();
                // Both URLs must be set before this call, because the request reads them from
                // AppConfig.
                requestAuthToken();
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Codes arrive here from the HTTP callbacks and the background thread through presenter,
        // so the steps run in sequence: 1306 after a token, 1309 after a config, then 1324 or 1331
        // after the connectivity check.
        switch (msg.what) {
            case 1324:
                loadingDialog.dismiss();
                startActivityWithExtras(RoamBoxPhoneSettingActivity.class, null);
                break;
            case 1331:
                loadingDialog.dismiss();
                startActivityWithExtras(RoamBoxWiredModeActivity.class, null);
                break;
            // Token stored; the dialog stays up while the config request runs.
            case 1306:
                requestRoamBoxConfig();
                break;
            // 1307 covers a null auth response or one without attributes, 1308 a failed auth
            // request, and 1310 any config failure.
            case 1307:
            case 1308:
            case 1310:
                loadingDialog.dismiss();
                ToastUtil.show(this, R.string.roam_box_connect_error);
                break;
            case 1309:
                // Box config loaded; check connectivity off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Both the network check and the ping must pass for the phone-setting
                        // screen; if either fails, the user is sent to wired mode.
                        if (WifiHelper.isNetworkConnected(getApplicationContext()) && WifiHelper.isPingReachable()) {
                            presenter.sendEmptyMessage(1324);
                        } else {
                            presenter.sendEmptyMessage(1331);
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Posts to the auth URL built in onClick and turns the reply into exactly one of 1306, 1307 or
     * 1308.
     */
    private void requestAuthToken() {
        httpClient.login(AppConfig.boxAuthUrl,
                hashCode(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (response != null) {
                            // The reply is read as a CommonRoamBox whose attributes field holds
                            // the token string.
                            CommonRoamBox<String> roamBox = GsonUtils.fromJsonType(response,
                                    new TypeToken<CommonRoamBox<String>>() {
                                    }.getType());

                            if (roamBox != null && roamBox.attributes != null) {
                                // Kept application-wide because requestRoamBoxConfig appends it to
                                // AppConfig.boxRpcUrl.
                                RoamApplication.boxAuthToken = roamBox.attributes;
                                presenter.sendEmptyMessage(1306);

                            } else {
                                presenter.sendEmptyMessage(1307);
                            }

                        } else {
                            presenter.sendEmptyMessage(1307);
                        }
                    }

                    @Override
                    public void onFailure(Map<String, ?> headers) {
                        presenter.sendEmptyMessage(1308);
                    }
                });
    }

    /**
     * Reads the token saved by requestAuthToken, so it must only run after 1306; the parsed
     * attributes become the app-wide RoamBoxConfigBean.
     */
    private void requestRoamBoxConfig() {

        httpClient.getConfig(AppConfig.boxRpcUrl + RoamApplication.boxAuthToken,
                hashCode(),
                new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> headers) {
                        presenter.sendEmptyMessage(1310);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            CommonRoamBox<RoamBoxConfigBean> roamBox = GsonUtils.fromJsonType(response,
                                    new TypeToken<CommonRoamBox<RoamBoxConfigBean>>() {
                                    }.getType());
                            // A reply without attributes is treated like a failed request and
                            // posts 1310.
                            if (roamBox != null && roamBox.attributes != null) {
                                RoamApplication.boxConfig = roamBox.attributes;
                                presenter.sendEmptyMessage(1309);
                            } else {
                                presenter.sendEmptyMessage(1310);
                            }

                        } else {
                            presenter.sendEmptyMessage(1310);
                        }
                    }
                });
    }

    @Override
    protected void applyStatusBarColor() {
        int color = getResources().getColor(R.color.white);
        // Below Android M the status bar takes roam_color; on M and later it uses the same white
        // as the header.
        int statusColor = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? getResources().getColor(R.color.roam_color) : color;
        StatusBarUtil.setColor(this, statusColor);
        StatusBarUtil.setColor(this, null);
    }

}
