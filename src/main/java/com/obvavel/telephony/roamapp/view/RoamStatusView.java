/*
 * Shows one device's status card, filled from a TouchDBModel, and turns taps on its setting rows
 * and status-bar switch into calls on an OnStatusActionListener. The constructor stores the model
 * and listener before initView, because initView inflates the layout into this view, wires the
 * handlers and then calls bind with that model. bind can be called again to refresh the texts,
 * icon and switch, but it does not replace the stored model. Every callback therefore receives the
 * model given to the constructor.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.bean.TouchDBModel;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.NetworkUtils;
import com.obvavel.telephony.roamapp.util.StringUtil;

public class RoamStatusView extends LinearLayout {

    private Context context;

    private TextView statusText, internetText, wifiNameText, phoneText;

    private ImageView statusIcon;

    private SwitchView statusSwitch;

    private TouchDBModel model;


    /**
     * May be null, in which case the switch and row taps do nothing.
     */
    private OnStatusActionListener listener;

    public RoamStatusView(Context context, TouchDBModel model, OnStatusActionListener listener) {
        super(context);
        this.context = context;
        this.model = model;
        this.listener = listener;
        initView(context);
    }

    /**
     * A null model leaves every view as it was.
     */
    public void bind(TouchDBModel model) {
        if (model == null) {
            return;
        }

        // The switch is open and locked against taps only when this device's id equals the id
        // returned from AppPreferences.getStatusbarShow; any other device gets a closed, tappable
        // switch.
        String statusbarDevId = AppPreferences.getStatusbarShow(context.getApplicationContext());
        boolean show = model.getDevId().equals(statusbarDevId);
        if (show) {
            statusSwitch.setOpened(true);
            statusSwitch.setClickable(false);
        } else {
            statusSwitch.setOpened(false);
            statusSwitch.setClickable(true);
        }

        String wanType = model.getWanType();

        // proto stays empty unless the WAN type is "line" and the protocol is dhcp, static or
        // pppoe, so every other case clears the internet text.
        String proto = "";
        if (wanType.equals("line")) {
            switch (model.getWanProto()) {
                case "dhcp":
                    proto = context.getString(R.string.dhcp);
                    break;
                case "static":
                    proto = context.getString(R.string.static_address);
                    break;
                case "pppoe":
                    proto = context.getString(R.string.pppoe);
                    break;
            }
        }

        internetText.setText(proto);
        wifiNameText.setText(model.getLanSsid());

        phoneText.setText(model.getPhone());

        // While detecting, the icon is hidden; the other branch makes it visible again, so a later
        // refresh restores it.
        if (model.isDetecting()) {
            statusIcon.setVisibility(View.GONE);
            statusText.setText(context.getString(R.string.roam_box_detecting));
        } else {
            statusIcon.setVisibility(View.VISIBLE);
            // If the model is neither online nor offline, only the icon's visibility changes and
            // the image and text keep their earlier values.
            if (model.isOnline()) {
                // An online device with a non-empty operator gets the network icon and the
                // reachable text joined to the SIM text with a comma; an empty operator gets
                // network_2 and the no-SIM text.
                if (!StringUtil.isEmpty(model.getOperator())) {
                    statusIcon.setImageResource(R.drawable.network);
                    statusText.setText(context.getString(R.string.roam_box_network_reachable) + ","
                                        + context.getString(R.string.roam_box_sim));
                } else {
                    statusIcon.setImageResource(R.drawable.network_2);
                    statusText.setText(context.getString(R.string.roam_box_no_sim_2g));
                }
            } else if (model.isOffline()) {
                statusIcon.setImageResource(R.drawable.network_2);
                // For an offline device, the text points at the phone's own network when
                // NetworkUtils reports no connection, and at the box's network otherwise.
                if (!NetworkUtils.isConnected(context)) {
                    statusText.setText(context.getString(R.string.roam_phone_network_error));
                } else {
                    statusText.setText(context.getString(R.string.roam_box_network_error));
                }
            }
        }
    }

    private void initView(Context context) {
        // Inflates with this view as the parent, so the rows become children of this LinearLayout
        // and rootView is this view.
        View rootView = inflate(context, R.layout.roam_box_status_2g, this);

        statusIcon = (ImageView) rootView.findViewById(R.id.iv_status);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        internetText = (TextView) rootView.findViewById(R.id.tv_internet);
        wifiNameText = (TextView) rootView.findViewById(R.id.tv_wifi_name);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);

        statusSwitch = (SwitchView) rootView.findViewById(R.id.switch_statusbar);
        LinearLayout internetLayout = (LinearLayout) rootView.findViewById(R.id.layout_internet_setting);
        LinearLayout wifiLayout = (LinearLayout) rootView.findViewById(R.id.layout_wifi_setting);
        LinearLayout phoneLayout = (LinearLayout) rootView.findViewById(R.id.layout_phone_setting);
        LinearLayout advancedLayout = (LinearLayout) rootView.findViewById(R.id.layout_advanced_setting);
        LinearLayout rebootLayout = (LinearLayout) rootView.findViewById(R.id.layout_reboot);


        // onSwitchChanged fires only for a change to checked, always with true; without a listener
        // neither branch runs.
        statusSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateChanged(SwitchView view, boolean isChecked) {
                if (listener != null) {
                    if (isChecked) {
                        view.toggleSwitch(isChecked);
                        listener.onSwitchChanged(model, isChecked);
                    } else {
                        // 不允许关闭，恢复为打开状态
                        view.toggleSwitch(true);
                    }

                }
            }
        });

        // Each settings row forwards its tap to the matching callback with the stored model.
        internetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInternetClick(model);
                }
            }
        });

        wifiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWifiClick(model);
                }
            }
        });

        phoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhoneClick(model);
                }
            }
        });

        advancedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdvancedClick(model);
                }
            }
        });

        rebootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRebootClick(model);
                }
            }
        });

        // Runs after all views are found and the handlers attached, so the first model fills views
        // that already exist.
        bind(model);

        ViewCompat.setNestedScrollingEnabled(rootView, true);
    }

    /**
     * onSwitchChanged is called only with true; each of the other five methods matches one
     * settings row.
     */
    public interface OnStatusActionListener {
        void onSwitchChanged(TouchDBModel model, boolean isChecked);

        void onInternetClick(TouchDBModel model);

        void onWifiClick(TouchDBModel model);

        void onPhoneClick(TouchDBModel model);

        void onAdvancedClick(TouchDBModel model);

        void onRebootClick(TouchDBModel model);
    }

}
