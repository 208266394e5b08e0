/*
 * Shows the status card for one roaming box and forwards taps on its settings rows and switches to
 * an ActionListener. initView() inflates the layout, finds the child views, wires the handlers and
 * then calls update() once. update() can be called again later with a newer model to refresh the
 * texts, icons and switch states. The ready flag stays false until the first update() finishes,
 * and the two switch handlers forward nothing before then. Every handler passes the model given to
 * the constructor, not the one last given to update().
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.bean.TouchDBModel;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.NetworkUtils;
import com.obvavel.telephony.roamapp.util.StringUtil;

public class RoamBoxStatusView extends LinearLayout {

    private ImageView statusIcon;
    private TextView statusText;
    private ImageView simIcon;
    private TextView signalStatusText;

    private ImageView wirelessStatusIcon;
    private TextView wirelessText;

    private SwitchView mobileSwitch;
    private SwitchView statusBarSwitch;
    private TextView phoneText;
    private TextView hotspotText;

    private LinearLayout dualSimLayout;
    private TextView operatorText;
    private LinearLayout hotspotSettingLayout;
    private ImageView hotspotIcon;
    private TextView hotspotTitle;

    private Context context;
    private ActionListener listener;
    /**
     * Set to true at the end of update() and never reset, so it only blocks switch events raised
     * before the first refresh completes.
     */
    private boolean ready = false;
    private TouchDBModel model;

    public interface ActionListener {
        void onWirelessSettingClick(TouchDBModel model);

        void onMobileSwitchChanged(TouchDBModel model, boolean isOpen);

        void onHotspotSettingClick(TouchDBModel model);

        void onPhoneSettingClick(TouchDBModel model);

        void onRebootClick(TouchDBModel model);

        void onResetClick(TouchDBModel model);

        void onStatusBarSwitchChanged(TouchDBModel model, boolean isOpen);

        void onMobileDataClick(TouchDBModel model, boolean isOpen, int position);

    }

    public RoamBoxStatusView(Context context, TouchDBModel model, ActionListener listener) {
        super(context);
        this.context = context;
        this.model = model;
        this.listener = listener;
        initView(context);
    }

    /**
     * A null model leaves the view unchanged. The model passed here drives only the display;
     * this.model is not replaced, so callbacks still report the constructor's model.
     */
    public void update(TouchDBModel model) {
        if (model == null) {
            return;
        }
        // The status-bar switch is forced on and locked for the device whose id is stored in
        // preferences; for any other device it is shown off and left tappable.
        String statusbarDevId = AppPreferences.getStatusbarShow(context.getApplicationContext());
        if (model.getDevId().equals(statusbarDevId)) {
            statusBarSwitch.setOpened(true);
            statusBarSwitch.setClickable(false);
        } else {
            statusBarSwitch.setOpened(false);
            statusBarSwitch.setClickable(true);
        }
        String wanType = model.getWanType();
        if (wanType.equals("wireless")) {
            String ssid = model.getWifiSsid();
            wirelessText.setText(ssid + "");
            signalStatusText.setText(context.getString(R.string.roam_box_status_wifi));
        } else {
            wirelessText.setText("");
            signalStatusText.setText(context.getString(R.string.roam_box_status_data));
        }
        // An auth failure replaces the SSID text set just above with the password error message
        // and shows the warning icon.
        if (model.apcli_authfailed) {
            wirelessText.setText(context.getString(R.string.wifi_password_error));
            wirelessStatusIcon.setVisibility(VISIBLE);
        } else {
            wirelessStatusIcon.setVisibility(GONE);
        }
        // When data is not enabled (any value other than 1), the operator line shows the
        // closeCallTransfer string. Otherwise dataSlotid picks SIM1's or SIM2's operator and icon,
        // and any other slot id leaves the previous operator text in place.
        if (model.getDataEnabled() != 1) {
            simIcon.setVisibility(GONE);
            operatorText.setText(context.getString(R.string.closeCallTransfer));
        } else {
            simIcon.setVisibility(VISIBLE);
            if (model.dataSlotid == 0) {
                String op = model.getOperator();
                operatorText.setText(op + "");
                simIcon.setImageResource(R.drawable.ic_sim1);
            } else if (model.dataSlotid == 1) {
                String op = model.getOperator2();
                operatorText.setText(op + "");
                simIcon.setImageResource(R.drawable.ic_sim2);
            }
        }
        if (model.dualsim) {
            dualSimLayout.setVisibility(VISIBLE);
            mobileSwitch.setVisibility(GONE);

            // 显示电话号码

            String phone = model.getPhone();
            if (StringUtil.isEmpty(model.getPhone())) {
                phone = "";
                if (!StringUtil.isEmpty(model.getPhone2())) {
                    phone = model.getPhone2();
                }
            } else {
                if (!StringUtil.isEmpty(model.getPhone2())) {
                    if (!model.getPhone2().equals("未插卡") && model.getPhone2().length() > 4) {
                        String tail2 = model.getPhone2().substring(model.getPhone2().length() - 4, model.getPhone2().length());
                        if (!phone.equals("未插卡") && phone.length() > 4) {
                            String tail1 = phone.substring(phone.length() - 4, phone.length());
                            phone = "..." + tail1 + "/..." + tail2;
                        } else {
                            phone = phone + "/..." + tail2;
                        }
                    } else {
                        String tail2 = model.getPhone2();
                        if (!phone.equals("未插卡") && phone.length() > 4) {
                            String tail1 = phone.substring(phone.length() - 4, phone.length());
                            phone = "..." + tail1 + "/" + tail2;
                        } else {
                            phone = phone + "/" + tail2;
                        }
                    }

                }
            }
            phoneText.setText(phone);
        } else {
            mobileSwitch.setVisibility(VISIBLE);
            dualSimLayout.setVisibility(GONE);

            // 显示电话号码
            String phone = model.getPhone();
            phoneText.setText(phone);
        }
        boolean fourG = true;
        // The mobile switch is shown off and the hotspot row is greyed and disabled only when the
        // WAN is not mobile and data is not enabled; either condition alone turns both back on.
        if (!wanType.equals("mobile") && model.getDataEnabled() != 1) {
            mobileSwitch.setOpened(false);
            hotspotSettingLayout.setEnabled(false);
            hotspotIcon.setImageResource(R.drawable.ic_hotspot_n);
            hotspotTitle.setTextColor(context.getResources().getColor(R.color.color_888888));
        } else {
            mobileSwitch.setOpened(true);
            hotspotIcon.setImageResource(R.drawable.ic_hotspot);
            hotspotSettingLayout.setEnabled(true);
            hotspotTitle.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        BLEClientManager.getInstance().isDeviceConnected(model.getDevId());
        //判断是否检测中
        boolean isDetecting = model.isDetecting();
        // While detecting, the status icon is hidden and the fourG result is not used.
        if (isDetecting) {
            statusIcon.setVisibility(GONE);
            statusText.setText(context.getString(R.string.roam_box_detecting));
        } else {
            statusIcon.setVisibility(VISIBLE);

            if (model.isOnline()) {
                // SIM status 5: online, 1: no SIM
                if (model.dualsim) {
                    // sim1状态

                    String sim1 = "";
                    // In dual-SIM mode the text joins both SIM states with a full-width semicolon,
                    // and the icon is chosen only by the fourG check below. Example: simStatus 5
                    // with simStatus2 1 gives the network icon, while simStatus 5 with any
                    // simStatus2 other than 5 or 1 gives network_2.
                    boolean sim1FourG = false;
                    if (model.simStatus == 5) {
                        sim1FourG = true;
                        sim1 = context.getString(R.string.roam_box_sim1);
                    } else if (model.simStatus == 1) {
                        sim1 = context.getString(R.string.roam_box_no_sim1_new);
                    } else {
                        sim1 = context.getString(R.string.roam_box_nocommunication_sim1);
                    }

                    String sim2 = "";
                    boolean sim2Reachable = false;
                    if (model.simStatus2 == 5) {
                        sim2Reachable = true;
                        sim2 = context.getString(R.string.roam_box_sim2);
                    } else if (model.simStatus2 == 1) {
                        sim2Reachable = true;
                        sim2 = context.getString(R.string.roam_box_no_sim2_new);
                    } else {
                        sim2 = context.getString(R.string.roam_box_nocommunication_sim2);
                    }
                    // the icon follows sim1 unless sim2 has no communication
                    fourG = sim1FourG && sim2Reachable;

                    statusText.setText(sim1 + "；" + sim2);
                } else {
                    if (model.simStatus == 5) {
                        fourG = true;
                        statusIcon.setImageResource(R.drawable.network);
                        statusText.setText(context.getString(R.string.roam_box_sim_new));
                    } else if (model.simStatus == 1) {
                        fourG = false;
                        statusIcon.setImageResource(R.drawable.network_2);
                        statusText.setText(context.getString(R.string.roam_box_no_sim_tip));
                    } else {
                        fourG = false;
                        statusIcon.setImageResource(R.drawable.network_2);
                        statusText.setText(context.getString(R.string.roam_box_nocommunication_sim_new));
                    }
                }
                // Runs after both branches, so in single-SIM mode it repeats the icon already
                // chosen, and in dual-SIM mode it is the only place the icon is set.
                if (fourG) {
                    statusIcon.setImageResource(R.drawable.network);
                } else {
                    statusIcon.setImageResource(R.drawable.network_2);
                }
            } else if (model.isOffline()) {
                statusIcon.setImageResource(R.drawable.network_2);
                //无网络
                if (NetworkUtils.isConnected(context)) {
                    statusText.setText(context.getString(R.string.roam_box_network_error));
                } else {
                    statusText.setText(context.getString(R.string.roam_phone_network_error));
                }

            }
        }
        ready = true;

    }

    private void initView(final Context context) {
        // Inflating with this view as the root attaches the layout as children of this
        // LinearLayout.
        View view = inflate(context, R.layout.roam_box_status_4g, this);
        statusIcon = (ImageView) view.findViewById(R.id.iv_status);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        simIcon = (ImageView) view.findViewById(R.id.iv_sim_icon);
        signalStatusText = (TextView) view.findViewById(R.id.tv_signal_levelstatus);
        wirelessStatusIcon = (ImageView) view.findViewById(R.id.iv_status_wireless);
        wirelessText = (TextView) view.findViewById(R.id.tv_wireless);
        mobileSwitch = (SwitchView) view.findViewById(R.id.switch_mobile);
        statusBarSwitch = (SwitchView) view.findViewById(R.id.switch_statusbar);
        hotspotText = (TextView) view.findViewById(R.id.tv_hotspot);
        phoneText = (TextView) view.findViewById(R.id.tv_phone);

        dualSimLayout = (LinearLayout) view.findViewById(R.id.ll_mobile12);
        operatorText = (TextView) view.findViewById(R.id.tv_mobile12);

        LinearLayout wirelessSettingLayout = (LinearLayout) view.findViewById(R.id.layout_wireless_setting);
        hotspotIcon = (ImageView) view.findViewById(R.id.ic_hotspot);
        hotspotTitle = (TextView) view.findViewById(R.id.tv_hotspot_title);
        hotspotSettingLayout = (LinearLayout) view.findViewById(R.id.layout_hotspot_setting);
        LinearLayout phoneLayout = (LinearLayout) view.findViewById(R.id.layout_phone_setting);
        LinearLayout rebootLayout = (LinearLayout) view.findViewById(R.id.layout_reboot);
        LinearLayout resetLayout = (LinearLayout) view.findViewById(R.id.layout_reset);
        LinearLayout mobileLayout = (LinearLayout) view.findViewById(R.id.layout_mobile_data);
        wirelessSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onWirelessSettingClick(model);
                }
            }
        });
        // The handler applies the new state to the switch itself and reports it only once ready is
        // set.
        mobileSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateChanged(SwitchView view, boolean toggleState) {
                view.toggleSwitch(toggleState);
                if (ready && listener != null) {
                    listener.onMobileSwitchChanged(model, toggleState);
                }
            }
        });
        statusBarSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateChanged(SwitchView view, boolean toggleState) {

                // Only switching on is applied and reported; an attempt to switch off is set back
                // to on without a callback. Before ready is set, nothing is applied.
                if (ready && listener != null) {
                    if (toggleState){
                        view.toggleSwitch(toggleState);
                        listener.onStatusBarSwitchChanged(model, toggleState);
                    }else {
                        view.toggleSwitch(true);

                    }
                }
            }
        });

        mobileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dual-SIM devices react. The operator text on screen is mapped to a
                // SelectSimDialog wheel index: 0 for the closeCallTransfer string, 1 for the SIM1
                // operator, 2 for the SIM2 operator and 1 for anything else. When both operators
                // share a name, index 1 wins.
                if (model.isDualsim() && listener != null) {
                    // 无通话转接
                    String text = operatorText.getText().toString().trim();
                    int position = 0;
                    if (text.equals(context.getString(R.string.closeCallTransfer))) {
                        position = 0;
                    } else if (text.equals(model.getOperator())) {
                        position = 1;
                    } else if (text.equals(model.getOperator2())) {
                        position = 2;
                    } else {
                        position = 1;
                    }
                    listener.onMobileDataClick(model, true, position);
                }
            }
        });
        hotspotSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHotspotSettingClick(model);
                }
            }
        });
        phoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPhoneSettingClick(model);
                }
            }
        });
        rebootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRebootClick(model);
                }
            }
        });
        resetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onResetClick(model);
                }
            }
        });

        // The first update() runs after all handlers are attached and sets ready, so later switch
        // changes are forwarded.
        update(model);
        ViewCompat.setNestedScrollingEnabled(view, true);

    }
}
