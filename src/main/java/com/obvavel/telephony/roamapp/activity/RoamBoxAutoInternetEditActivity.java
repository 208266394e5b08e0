/*
 * Lets the user keep or switch the box's WAN mode to automatic addressing (DHCP) over a line
 * connection. In initViews it checks the shared RoamApplication.boxConfig. Unless that config
 * already shows proto "dhcp" with type "line", it waits two seconds and sends setWan with those
 * two values. A reply of "true" updates boxConfig to match and raises touchListChanged. The
 * header's right button opens a full-screen drop-down of protocols. Choosing static IP or PPPoE
 * moves to that protocol's edit screen, while the DHCP and cancel entries only close it. The popup
 * is built once and reused, and it disables the right button while it is shown.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Bundle;
import android.support.v4.widget.PopupWindowCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.ArrowAnimUtil;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONArray;

/**
 * 自动上网界面
 */
public class RoamBoxAutoInternetEditActivity extends BaseHeaderActivity {

    /**
     * Null until the right button is first tapped; showProtocolPopup then builds it once and keeps
     * it for the activity's life.
     */
    private PopupWindow protocolPopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_internet_auto);
    }

    @Override
    public void initViews() {
        //设置标题栏属性
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.dhcp), 18, getResources().getColor(R.color.black));
        headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
        headerLayout.setRightSubmit(R.string.change_protocol, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup if it is already showing; otherwise it opens the popup anchored
                // under the status bar view.
                if (protocolPopup != null && protocolPopup.isShowing()) {
                    protocolPopup.dismiss();
                } else {
                    View anchor = findViewById(R.id.view_comm_status_bar);
                    showProtocolPopup(anchor);
                }
            }
        });

        // Expects boxConfig and both of its fields to be non-null here. For example, wan_proto
        // "static" with wan_type "line" fails the check, so setWan is scheduled. "dhcp" with
        // "line" schedules nothing.
        if (!(RoamApplication.boxConfig.wan_proto.equals("dhcp") && RoamApplication.boxConfig.wan_type.equals("line"))) {
            // Posted on presenter with a 2000 ms delay, so the request starts two seconds after
            // the views are set up.
            presenter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAutoInternet();
                }
            }, 2000);
        }
    }

    private void requestAutoInternet() {
        //wan_type, wan_proto
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("line");
        jsonArray.put("dhcp");

        ApiClient requester = new ApiClient(this);
        // The endpoint is boxRpcUrl with the auth token appended. This activity's hashCode is
        // passed with the request.
        requester.setWan(AppConfig.boxRpcUrl + RoamApplication.boxAuthToken, jsonArray, this
                .hashCode(), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    CommonRoamBox<String> info = GsonUtils.fromJsonType(data, new
                            TypeToken<CommonRoamBox<String>>() {
                            }.getType());
                    // Only the exact string "true" counts as success. The local config is then set
                    // to the values just sent, so the check in initViews skips the request next
                    // time.
                    if (info != null && info.attributes != null && info.attributes.equals("true")) {
                        Log.e("络漫宝设置自动上网--->", info.attributes);
                        RoamApplication.boxConfig.wan_type = "line";
                        RoamApplication.boxConfig.wan_proto = "dhcp";
                        RoamApplication.touchListChanged = true;
                    } else {
                        Log.e("络漫宝设置自动上网--->", "false");
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> data) {
                // A failed request is only logged, and boxConfig keeps its old values.
                Log.e("络漫宝设置自动上网--->", "请求超时");
            }
        });
    }


    private void showProtocolPopup(View view) {
        // Built only on the first call; later calls reuse the same window and listeners.
        if (protocolPopup == null) {
            //下拉弹窗视图
            View popupView = LayoutInflater.from(this).inflate(R.layout.pop_change_protocol, null);
            TextView cancelView = (TextView) popupView.findViewById(R.id.tv_pop_cancel);
            TextView dhcpView = (TextView) popupView.findViewById(R.id.tv_pop_dhcp);
            TextView staticView = (TextView) popupView.findViewById(R.id.tv_pop_static_address);
            TextView pppoeView = (TextView) popupView.findViewById(R.id.tv_pop_pppoe);
            // Colors the DHCP entry to mark it as the protocol of this screen.
            dhcpView.setTextColor(getResources().getColor(R.color.roam_color));
            //自动上网
            dhcpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking DHCP only closes the popup, because this screen already handles that
                    // protocol.
                    protocolPopup.dismiss();
                }
            });
            //静态IP地址
            staticView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolPopup.dismiss();
                    // The popup is dismissed before startActivityAndFinish opens the static-IP
                    // screen. PPPoE below follows the same order.
                    startActivityAndFinish(RoamBoxStaticIpEditActivity.class, null);
                }
            });
            //Pppoe拨号
            pppoeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolPopup.dismiss();
                    startActivityAndFinish(RoamBoxPPPoEEditActivity.class, null);
                }
            });
            //取消
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolPopup.dismiss();
                }
            });
            // Focusable, so back and outside taps go to the popup.
            protocolPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            protocolPopup.setOutsideTouchable(true);
            // Re-enables the right button, undoing the disable done at show time. It covers every
            // way of closing the popup, including back presses and outside taps, because the
            // window is focusable.
            protocolPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    headerLayout.setRightEnabled(true);
                }
            });
        }
        // Prevents a second show call on a window that is already visible.
        if (!protocolPopup.isShowing()) {
            //旋转箭头
            ArrowAnimUtil.rotate(1, -90.0F, this);
            // Drops the popup below the anchor with zero offsets, aligned to the right through the
            // support-library compat call.
            PopupWindowCompat.showAsDropDown(protocolPopup, view, 0, 0, Gravity.RIGHT);
            //限制触摸
            headerLayout.setRightEnabled(false);
        }
    }


    @Override
    protected void applyStatusBarColor() {
        int statusBarColor = getResources().getColor(R.color.white);
        // Below API 23 the bar uses roam_color instead of white, since dark status-bar icons need
        // API 23. On older versions, white would leave light icons on a light bar.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            statusBarColor = getResources().getColor(R.color.roam_color);
        }
        StatusBarUtil.setColor(this, statusBarColor);
        StatusBarUtil.setLightMode(this);
    }
}
