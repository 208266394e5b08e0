/*
 * Builds a custom status bar: it inflates one layout, keeps references to its clock, battery,
 * phone SIM and ROMA views, and offers setters that callers use to choose which of those views are
 * visible and what they show. A Handler rewrites the HH:mm clock once a second while the view is
 * attached to a window. The light flag set in setStatusBarLight decides whether each signal setter
 * picks white or black icons. The three ROMA signal setters store their last level so that a theme
 * switch can redraw those icons. Taps on the ROMA views open one of two activities unless that
 * activity is already on top.
 */
package com.obvavel.telephony.roamapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.RoamBoxActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxSelectTypeActivity;
import com.obvavel.telephony.roamapp.helper.ActivityStack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 顶部状态栏布局
 * 
 */
public class StatusBarLayout extends LinearLayout {

    private TextView timeText;// 时间文本
    private BatteryView batteryView;// 自定义电池视图
    private TextView sim1Text;// 双卡SIM1文本
    private TextView sim2Text;// 双卡SIM2文本
    private ImageView phoneWifiIcon;// 手机WIFI图标
    private TextView simText;// 单卡SIM文本
    private TextView network4G3G2GText;// 4G/3G/2G文本
    private TextView flightModeText;// 飞行模式文本

    private TextView romaSim1Text;// ROMA双卡SIM1文本
    private TextView romaSim2Text;// ROMA双卡SIM2文本
    private TextView romaSimText;// ROMA单卡SIM文本
    private ImageView romaWifiIcon;// ROMAWiFi图标
    private ImageView romaMobileDataIcon;// ROMA数据流量图标
    private TextView noRomaText;// 没有连接ROMA文本
    private TextView errorRomaText;// ROMA错误文本

    /**
     * setRomaDoubleSim, setNoRoma and setErrorRoma each hide this label and no code here shows it,
     * so the visibility it gets from the layout lasts until the first of those calls.
     */
    private TextView romaCheckingText;// ROMA查询中文本

    private RelativeLayout rootLayout;// 根布局
    private LinearLayout doubleSimLayout;// 双卡双待布局
    private LinearLayout singleSimLayout;// 单卡单待布局
    private LinearLayout romaDoubleSimLayout;// ROMA双卡双待布局
    private LinearLayout romaSingleSimLayout;// ROMA单卡单待布局
    private LayoutInflater inflater;

    /**
     * Every signal setter reads this to choose between white_* and black_* drawables; it changes
     * only through setStatusBarLight, and the default false means black icons and dark text until
     * then.
     */
    private boolean lightMode = false;// 更新主题 比如黑白主题
    /**
     * These three levels are written by the ROMA signal setters and replayed by setStatusBarLight.
     * They start at 0, so a theme change before any ROMA update draws the level-0 icon on all
     * three ROMA texts.
     */
    private int romaSimSignal;// ROMA单卡当前信号强度
    private int sim1Signal;// ROMA双卡SIM1当前信号强度
    private int sim2Signal;// ROMA双卡SIM2当前信号强度

    public StatusBarLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * This two-argument form is the one used when the view is inflated from XML; both constructors
     * run the same initViews.
     */
    public StatusBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Called from both constructors. It inflates base_statusbar, looks up every child by id, adds
     * the inflated RelativeLayout as this LinearLayout's child, wires the click handlers and shows
     * the time at once. The casts assume each id has the matching view type in the layout; a
     * mismatch throws ClassCastException during construction.
     */
    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        // With a null root, the layout_ attributes of the XML root are not applied here; addView
        // below supplies default params instead.
        rootLayout = (RelativeLayout) inflater.inflate(
                R.layout.base_statusbar, null, false);

        // 获取控件
        timeText = (TextView) rootLayout.findViewById(R.id.tv_cur_time);// 时间文本
        batteryView = (BatteryView) rootLayout.findViewById(R.id.battery_view);// 自定义电池视图
        romaCheckingText = (TextView) rootLayout
                .findViewById(R.id.tv_roma_checking);// ROMA查询中文本

        doubleSimLayout = (LinearLayout) rootLayout
                .findViewById(R.id.ll_double_sim);// 双卡双待布局
        sim1Text = (TextView) rootLayout.findViewById(R.id.tv_sim1);// SIM1文本
        sim2Text = (TextView) rootLayout.findViewById(R.id.tv_sim2);// SIM2文本

        singleSimLayout = (LinearLayout) rootLayout
                .findViewById(R.id.ll_single_sim);// 单卡单待布局
        simText = (TextView) rootLayout.findViewById(R.id.tv_sim);// 单卡SIM文本
        phoneWifiIcon = (ImageView) rootLayout
                .findViewById(R.id.ic_phone_net_wifi);// 手机WIFI图标
        flightModeText = (TextView) rootLayout.findViewById(R.id.tv_flightmode);// 飞行模式文本
        network4G3G2GText = (TextView) rootLayout.findViewById(R.id.tv_4G3G2G);// 4G/3G/2G文本

        romaDoubleSimLayout = (LinearLayout) rootLayout
                .findViewById(R.id.ll_roma_double_sim);// ROMA双卡双待布局
        romaSim1Text = (TextView) rootLayout
                .findViewById(R.id.tv_roma_sim1);// ROMA双卡SIM1文本
        romaSim2Text = (TextView) rootLayout
                .findViewById(R.id.tv_roma_sim2);// ROMA双卡SIM2文本
        romaSingleSimLayout = (LinearLayout) rootLayout
                .findViewById(R.id.ll_roma_single_sim);// ROMA单卡单待布局
        romaSimText = (TextView) rootLayout.findViewById(R.id.tv_roma_sim);// ROMA单卡SIM文本
        romaWifiIcon = (ImageView) rootLayout
                .findViewById(R.id.ic_roma_net_wifi);// ROMAWiFi图标
        romaMobileDataIcon = (ImageView) rootLayout
                .findViewById(R.id.ic_roma_net_mobiledata);// ROMA数据流量图标
        noRomaText = (TextView) rootLayout
                .findViewById(R.id.tv_roma_no_roma);// 没有连接ROMA文本
        errorRomaText = (TextView) rootLayout
                .findViewById(R.id.tv_roma_error_roma);// ROMA错误文本

        // From here on every field above points into this subtree, so the public setters change
        // what is on screen.
        addView(rootLayout);

        // 没连上ROMA文本监听，跳转到连接选择页面
        noRomaText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compares the fully qualified class name of the top activity in ActivityStack
                // with the target, so a tap while already on the selection screen does nothing
                // instead of stacking a second copy. A null top activity also makes the tap do
                // nothing.
                if (ActivityStack.currentActivity() != null
                        && !ActivityStack.currentActivity().getComponentName()
                                .getClassName()
                                .equals("com.obvavel.telephony.roamapp.activity.RoamBoxSelectTypeActivity")) {
                    // getContext() is cast to Activity, so this view must be created with an
                    // Activity context; any other context type throws ClassCastException on tap.
                    Intent intent = new Intent(getContext(),
                            RoamBoxSelectTypeActivity.class);

                    ((Activity) getContext()).startActivity(intent);
                }
            }
        });

        // 错误文本监听，跳转到ROMA连接页面
        errorRomaText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same guard, but against RoamBoxActivity. The error, single-SIM, double-SIM, WiFi
                // and mobile-data listeners all lead to RoamBoxActivity.
                if (ActivityStack.currentActivity() != null
                        && !ActivityStack.currentActivity().getComponentName()
                                .getClassName()
                                .equals("com.obvavel.telephony.roamapp.activity.RoamBoxActivity")) {
                    Intent intent = new Intent(getContext(),
                            RoamBoxActivity.class);
                    ((Activity) getContext()).startActivity(intent);
                }
            }
        });

        // 单卡布局监听，跳转到ROMA连接页面
        romaSingleSimLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comparison is a plain string, so if RoamBoxActivity is renamed or moved,
                // this literal and the ones in the other listeners must change with it or the
                // guard stops matching.
                if (ActivityStack.currentActivity() != null
                        && !ActivityStack.currentActivity().getComponentName()
                                .getClassName()
                                .equals("com.obvavel.telephony.roamapp.activity.RoamBoxActivity")) {
                    Intent intent = new Intent(getContext(),
                            RoamBoxActivity.class);
                    ((Activity) getContext()).startActivity(intent);
                }
            }
        });

        // 双卡布局监听，跳转到ROMA连接页面
        romaDoubleSimLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ActivityStack.currentActivity() != null
                        && !ActivityStack.currentActivity().getComponentName()
                                .getClassName()
                                .equals("com.obvavel.telephony.roamapp.activity.RoamBoxActivity")) {
                    Intent intent = new Intent(getContext(),
                            RoamBoxActivity.class);
                    ((Activity) getContext()).startActivity(intent);
                }
            }
        });

        // WiFi图标
        romaWifiIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon listeners sit on the icons themselves, and a GONE view gets no clicks,
                // so these fire only while setRomaNetWifi has made the icon visible.
                if (ActivityStack.currentActivity() != null
                        && !ActivityStack.currentActivity().getComponentName()
                                .getClassName()
                                .equals("com.obvavel.telephony.roamapp.activity.RoamBoxActivity")) {
                    Intent intent = new Intent(getContext(),
                            RoamBoxActivity.class);
                    ((Activity) getContext()).startActivity(intent);
                }
            }
        });
        // 流量图标
        romaMobileDataIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ActivityStack.currentActivity() != null
                        && !ActivityStack.currentActivity().getComponentName()
                                .getClassName()
                                .equals("com.obvavel.telephony.roamapp.activity.RoamBoxActivity")) {
                    Intent intent = new Intent(getContext(),
                            RoamBoxActivity.class);
                    ((Activity) getContext()).startActivity(intent);
                }
            }
        });

        // 显示时间
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        // The time is shown at once so the bar is not blank during the first second. HH gives
        // 24-hour hours, so 9:05 in the evening appears as 21:05.
        String date = formatter.format(new Date());
        timeText.setText(date);
        // handler 用于显示时间
        timeHandler.sendEmptyMessageDelayed(6, 1000);
    }

    /**
     * 刷新TimeHandler
     */
    Handler timeHandler = new Handler() {
        // A Handler built with no arguments binds to the Looper of the thread that creates the
        // view, normally the UI thread, which is why updating timeText here is allowed.
        @Override
        public void handleMessage(final Message msg) {
            // Only what == 6 is handled; that code tags the clock tick in every send and remove
            // call in this class, and any other message is ignored.
            switch (msg.what) {
                case 6:
                    // 显示时间
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    String date = formatter.format(new Date());
                    // Each tick formats the current time and queues the next, forming a
                    // self-repeating chain. With a 1-second period, a change of minute shows
                    // within about a second.
                    timeText.setText(date);

                    // 间隔1S，重新调用handler
                    timeHandler.sendEmptyMessageDelayed(6, 1000);

                    break;
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The clock runs only while the view is in a window; one chain of messages at a time.
        timeHandler.removeMessages(6);
        // initViews has already queued a tick, so the removal just above is what stops the first
        // attach, or any re-attach, from starting a second chain that would rewrite the text twice
        // a second.
        timeHandler.sendEmptyMessageDelayed(6, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each queued message references the anonymous Handler, which references this view, so
        // removing the ticks here also stops the queue from keeping the view alive after it leaves
        // the window.
        timeHandler.removeMessages(6);
    }

    /**
     * 设置电池电量
     */
    public void setBatteryPower(int power) {
        // Passed unchanged to BatteryView; no range check is made here.
        batteryView.setPower(power);
    }

    /**
     * 设置状态栏上的字体颜色
     */
    public void setStatusBarLight(boolean light) {
        // The flag is stored first so that the signal redraws at the end of this method, and any
        // later signal setter calls, pick drawables for the new theme. Light mode means white text
        // and white_* icons; dark mode means #323232 text and black_* icons.
        lightMode = light;

        // 设置电池主题
        batteryView.setLight(light);

        // 设置全部文字颜色和图标
        if (light) {
            timeText.setTextColor(Color.parseColor("#FFFFFF"));

            sim1Text.setTextColor(Color.parseColor("#FFFFFF"));
            sim2Text.setTextColor(Color.parseColor("#FFFFFF"));

            simText.setTextColor(Color.parseColor("#FFFFFF"));
            phoneWifiIcon.setImageResource(R.drawable.white_phone_net_wifi);
            flightModeText.setTextColor(Color.parseColor("#FFFFFF"));
            network4G3G2GText.setTextColor(Color.parseColor("#FFFFFF"));

            romaSim1Text.setTextColor(Color.parseColor("#FFFFFF"));
            romaSim2Text.setTextColor(Color.parseColor("#FFFFFF"));
            romaSimText.setTextColor(Color.parseColor("#FFFFFF"));
            romaWifiIcon.setImageResource(R.drawable.white_roma_net_wifi);
            romaMobileDataIcon
                    .setImageResource(R.drawable.white_roma_net_mobiledata);
            // The no-ROMA label is the one element styled differently: light mode gives it colored
            // text on statusbar_roam_white, and dark mode gives it white text on
            // statusbar_roam_black.
            noRomaText.setTextColor(Color.parseColor("#0bd3a6"));
            noRomaText.setBackgroundResource(R.drawable.statusbar_roam_white);

        } else {
            timeText.setTextColor(Color.parseColor("#323232"));

            sim1Text.setTextColor(Color.parseColor("#323232"));
            sim2Text.setTextColor(Color.parseColor("#323232"));

            simText.setTextColor(Color.parseColor("#323232"));
            phoneWifiIcon.setImageResource(R.drawable.black_phone_net_wifi);
            flightModeText.setTextColor(Color.parseColor("#323232"));
            network4G3G2GText.setTextColor(Color.parseColor("#323232"));

            romaSim1Text.setTextColor(Color.parseColor("#323232"));
            romaSim2Text.setTextColor(Color.parseColor("#323232"));
            romaSimText.setTextColor(Color.parseColor("#323232"));
            romaWifiIcon.setImageResource(R.drawable.black_roma_net_wifi);
            romaMobileDataIcon
                    .setImageResource(R.drawable.black_roma_net_mobiledata);
            noRomaText.setTextColor(Color.parseColor("#FFFFFF"));
            noRomaText.setBackgroundResource(R.drawable.statusbar_roam_black);
        }

        // 设置信号强度
        setRomaSim1Signal(sim1Signal, lightMode);
        setRomaSim2Signal(sim2Signal, lightMode);
        setRomaSimSignal(romaSimSignal, lightMode);
    }

    /*--------------*
     * 设置手机卡网络
     *--------------*/

    /**
     * 设置双卡双待显示与隐藏
     */
    public void setDoubleSim(boolean isDoubleSim) {
        // This only chooses which phone SIM layout shows and leaves flightModeText alone, so after
        // showFlightMode or showNoNetwork the caller also needs setNetworkType to hide that
        // message.
        if (isDoubleSim) {
            singleSimLayout.setVisibility(View.GONE);
            doubleSimLayout.setVisibility(View.VISIBLE);
        } else {
            singleSimLayout.setVisibility(View.VISIBLE);
            doubleSimLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置双卡SIM1文本
     */
    public void setSim1Text(String text, boolean isNetConnect) {
        // When isNetConnect is false the left signal icon is removed. When it is true the current
        // icon stays, so strength appears only through setSim1Signal; calling this with false
        // after that setter clears its icon.
        sim1Text.setText(text);
        if (!isNetConnect) {
            sim1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 设置双卡SIM2文本
     */
    public void setSim2Text(String text, boolean isNetConnect) {
        // Same rule as setSim1Text, applied to sim2Text.
        sim2Text.setText(text);
        if (!isNetConnect) {
            sim2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 设置单卡SIM文本
     */
    public void setSimText(String text, boolean isNetConnect) {
        // Same rule as setSim1Text, applied to the single-SIM text.
        simText.setText(text);
        if (!isNetConnect) {
            simText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 设置网络类型
     * 
     * @param isWifi
     *            是否为WIFI
     * @param networkType
     *            网络类型(4G/3G/2G)
     */
    public void setNetworkType(boolean isWifi, String networkType) {
        // The flight-mode or no-network label is always hidden first, which ends either state. The
        // SIM layouts hidden by those states are not shown again here; that needs setDoubleSim.
        flightModeText.setVisibility(View.GONE);

        if (isWifi) {
            network4G3G2GText.setVisibility(View.GONE);
            phoneWifiIcon.setVisibility(View.VISIBLE);
        } else {
            phoneWifiIcon.setVisibility(View.GONE);
            network4G3G2GText.setVisibility(View.VISIBLE);
            // networkType is read only when isWifi is false, and then it must not be null because
            // equals is called on it. Any value other than 4G, 3G or 2G, such as "LTE" or "",
            // shows empty text while the label stays visible.
            if (networkType.equals("4G")) {
                network4G3G2GText.setText("4G");
            } else if (networkType.equals("3G")) {
                network4G3G2GText.setText("3G");
            } else if (networkType.equals("2G")) {
                network4G3G2GText.setText("2G");
            } else {
                network4G3G2GText.setText("");
            }
        }

    }

    /**
     * 设置飞行模式
     */
    public void showFlightMode() {
        // Flight mode and no network share flightModeText and differ only in the string resource.
        // Both hide every phone SIM and network indicator and leave the ROMA views untouched.
        flightModeText.setText(getResources().getString(
                R.string.statusbar_flightmode));

        flightModeText.setVisibility(View.VISIBLE);
        singleSimLayout.setVisibility(View.GONE);
        doubleSimLayout.setVisibility(View.GONE);
        phoneWifiIcon.setVisibility(View.GONE);
        network4G3G2GText.setVisibility(View.GONE);

    }

    /**
     * 设置手机没有网络
     */
    public void showNoNetwork() {
        // Same view changes as showFlightMode with another string; either state ends when
        // setNetworkType hides the label.
        flightModeText.setText(getResources().getString(
                R.string.statusbar_no_network));
        flightModeText.setVisibility(View.VISIBLE);
        singleSimLayout.setVisibility(View.GONE);
        doubleSimLayout.setVisibility(View.GONE);
        phoneWifiIcon.setVisibility(View.GONE);
        network4G3G2GText.setVisibility(View.GONE);
    }

    /**
     * 设置SIM1信号强度
     */
    public void setSim1Signal(int signal, boolean isNetConnect) {
        // 白色模式
        if (lightMode) {
            // Levels 0 to 4 map to the signal0 to signal4 drawables, and 5 reuses the level-4
            // drawable, so 4 and 5 look the same. Any other value, for example -1 or 6, leaves the
            // current icon as it is. The sim2_* drawables also serve SIM1.
            switch (signal) {
                case 0:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
                case 5:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
            }
        }
        // 黑色模式
        else {
            // The dark theme uses the same level table with black_* drawables.
            switch (signal) {
                case 0:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
                case 5:
                    sim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * 设置SIM2信号强度
     */
    public void setSim2Signal(int signal, boolean isNetConnect) {
        // 白色模式
        if (lightMode) {
            // Same level table as setSim1Signal, applied to sim2Text.
            switch (signal) {
                case 0:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
                case 5:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
            }
        }
        // 黑色模式
        else {
            switch (signal) {
                case 0:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
                case 5:
                    sim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * 设置SIM信号强度
     */
    public void setSimSignal(int signal, boolean isNetConnect) {
        // 白色模式
        if (lightMode) {
            // The single-SIM table adds level 6, which shows the sim1_nosignal drawable. Levels 0
            // to 5 behave as in the dual-SIM setters, and values outside 0 to 6 change nothing.
            switch (signal) {
                case 0:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
                case 5:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
                case 6:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim1_nosignal, 0, 0, 0);
                    break;
            }
        }
        // 黑色模式
        else {
            switch (signal) {
                case 0:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
                case 5:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
                case 6:
                    simText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim1_nosignal, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * 设置Roma双卡双待显示与隐藏
     */
    public void setRomaDoubleSim(boolean isDoubleSim) {
        // Showing a ROMA SIM layout ends the checking, error and no-ROMA states, so all three
        // labels are hidden before the single or double layout is chosen.
        romaCheckingText.setVisibility(View.GONE);
        errorRomaText.setVisibility(View.GONE);
        noRomaText.setVisibility(View.GONE);

        if (isDoubleSim) {
            romaSingleSimLayout.setVisibility(View.GONE);
            romaDoubleSimLayout.setVisibility(View.VISIBLE);
        } else {
            romaSingleSimLayout.setVisibility(View.VISIBLE);
            romaDoubleSimLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置ROMA双卡SIM1文本
     */
    public void setRomaSim1Text(String text, boolean isNetConnect) {
        // Same rule as the phone SIM text setters: false removes the icon, and true keeps whatever
        // setRomaSim1Signal last drew.
        romaSim1Text.setText(text);
        if (!isNetConnect) {
            romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 设置ROMA双卡SIM2文本
     */
    public void setRomaSim2Text(String text, boolean isNetConnect) {
        romaSim2Text.setText(text);
        if (!isNetConnect) {
            romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 设置ROMA单卡SIM文本
     */
    public void setRomaSimText(String text, boolean isNetConnect) {
        // Same rule for the single ROMA SIM text, whose icon comes from setRomaSimSignal.
        romaSimText.setText(text);
        if (!isNetConnect) {
            romaSimText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 设置ROMA连接WIFI和MOBILEDATA
     * 
     * @param isWifi
     *            是否为WIFI
     */
    public void setRomaNetWifi(boolean isWifi) {
        // After this call exactly one of the two ROMA connection icons is visible; hideRomaNetwork
        // hides both.
        if (isWifi) {
            romaWifiIcon.setVisibility(View.VISIBLE);
            romaMobileDataIcon.setVisibility(View.GONE);
        } else {
            romaWifiIcon.setVisibility(View.GONE);
            romaMobileDataIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏ROMA连接
     */
    public void hideRomaNetwork() {
        // Only the connection icons go; the ROMA SIM layouts and status labels keep their
        // visibility.
        romaWifiIcon.setVisibility(View.GONE);
        romaMobileDataIcon.setVisibility(View.GONE);
    }

    /**
     * 设置没有连接ROMA文本
     */
    public void setNoRoma(boolean isNobind) {
        // true makes the no-ROMA label the only ROMA element showing. false hides just that label
        // and brings nothing back, so setRomaDoubleSim and setRomaNetWifi must then restore the
        // SIM layout and icon.
        romaCheckingText.setVisibility(View.GONE);
        if (isNobind) {
            noRomaText.setVisibility(View.VISIBLE);
            romaMobileDataIcon.setVisibility(View.GONE);
            romaWifiIcon.setVisibility(View.GONE);
            romaSingleSimLayout.setVisibility(View.GONE);
            romaDoubleSimLayout.setVisibility(View.GONE);
            errorRomaText.setVisibility(View.GONE);
        } else {
            noRomaText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置ROMA错误文本
     * 
     */
    public void setErrorRoma(boolean iserror) {
        // Mirrors setNoRoma for the error label: true hides the no-ROMA label, both connection
        // icons and both SIM layouts, while false hides only the error label.
        romaCheckingText.setVisibility(View.GONE);
        if (iserror) {
            errorRomaText.setVisibility(View.VISIBLE);
            noRomaText.setVisibility(View.GONE);
            romaMobileDataIcon.setVisibility(View.GONE);
            romaWifiIcon.setVisibility(View.GONE);
            romaSingleSimLayout.setVisibility(View.GONE);
            romaDoubleSimLayout.setVisibility(View.GONE);
        } else {
            errorRomaText.setVisibility(View.GONE);
        }

    }

    /**
     * 设置ROMA SIM1信号强度
     */
    public void setRomaSim1Signal(int signal, boolean isNetConnect) {
        // 是否是白色主题
        boolean isWhite = lightMode;
        // The level is stored before drawing, even for values the switch ignores, so
        // setStatusBarLight can replay it after a theme change. Levels 4 and 5 share the level-4
        // icon, and 6 removes the icon entirely.
        sim1Signal = signal;
        // 白色模式
        if (isWhite) {
            switch (signal) {
                case 0:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                case 5:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
                case 6:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                    break;
            }
        }
        // 黑色模式
        else {
            switch (signal) {
                case 0:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                case 5:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
                case 6:
                    romaSim1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                    break;
            }
        }
    }

    /**
     * 设置ROMA SIM2信号强度
     */
    public void setRomaSim2Signal(int signal, boolean isNetConnect) {
        // 是否是白色主题
        boolean isWhite = lightMode;
        // Same table and storage as setRomaSim1Signal, for romaSim2Text and sim2Signal.
        sim2Signal = signal;
        // 白色模式
        if (isWhite) {
            switch (signal) {
                case 0:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                case 5:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
                case 6:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                    break;
            }
        }
        // 黑色模式
        else {
            switch (signal) {
                case 0:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                case 5:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
                case 6:
                    romaSim2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                    break;
            }
        }
    }

    /**
     * 设置ROMA SIM信号强度
     */
    public void setRomaSimSignal(int signal, boolean isNetConnect) {
        // 是否是白色主题
        boolean isWhite = lightMode;
        // The single ROMA table has two special values: 6 shows the sim1_nosignal drawable and 7
        // removes the icon. For example, 7 in light mode leaves romaSimText with no left drawable,
        // and a later theme switch replays that empty state.
        romaSimSignal = signal;
        // 白色模式
        if (isWhite) {
            switch (signal) {
                case 0:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                case 5:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim2_signal4, 0, 0, 0);
                    break;
                case 6:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.white_sim1_nosignal, 0, 0, 0);
                    break;
                case 7:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                    break;
            }
        }
        // 黑色模式
        else {
            switch (signal) {
                case 0:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal0, 0, 0, 0);
                    break;
                case 1:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal1, 0, 0, 0);
                    break;
                case 2:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal2, 0, 0, 0);
                    break;
                case 3:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal3, 0, 0, 0);
                    break;
                case 4:
                case 5:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim2_signal4, 0, 0, 0);
                    break;
                case 6:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.black_sim1_nosignal, 0, 0, 0);
                    break;
                case 7:
                    romaSimText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            0, 0);
                    break;
            }
        }
    }

    /**
     * 设置顶部header背景颜色
     */
    public void setHeaderBackgroundColor(int color) {
        // Applied to the inflated root; the outer LinearLayout keeps its own background.
        rootLayout.setBackgroundColor(color);
    }

    /**
     * 设置顶部header背景图片
     */
    public void setHeaderBackgroundImg(int drawableID) {
        // Both header setters write the same view's background, so whichever is called last wins.
        rootLayout.setBackgroundResource(drawableID);
    }

    /**
     * 设置Wifi信号强度图标（当前不做任何处理）
     */
    public void setWifiSign(int wifiSign) {
        switch (wifiSign) {
        }
    }
}
