/*
 * Base screen that fits every content layout with a header, whose left button finishes the
 * activity, and a status bar fed by live device state. setContentView inflates the layout and
 * finds both views. It then wires three sources into the status bar: a SignalReceiver for
 * connectivity and SIM signal, a BatteryReceiver for the charge level, and the TouchManager
 * singleton with a BoxReceiver, which drive onStateChanged, onConnected and onDisconnected.
 * Layouts passed in must contain the ids headerLayout and view_comm_status_bar, or the casts and
 * calls fail. onDestroy undoes every registration.
 */
package com.obvavel.telephony.roamapp.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.receiver.BatteryReceiver;
import com.obvavel.telephony.roamapp.receiver.BoxReceiver;
import com.obvavel.telephony.roamapp.receiver.SignalReceiver;
import com.obvavel.telephony.roamapp.util.NetworkUtils;
import com.obvavel.telephony.roamapp.util.TouchManager;
import com.obvavel.telephony.roamapp.view.HeaderLayout;
import com.obvavel.telephony.roamapp.view.StatusBarLayout;

public class BaseHeaderActivity extends BaseActivity implements TouchManager.TouchListener {

    protected HeaderLayout headerLayout;

    protected StatusBarLayout statusBarLayout;

    private SignalReceiver networkReceiver;

    private BoxReceiver boxReceiver;

    /**
     * Kept so onDestroy can unregister it; stays null until setContentView has run.
     */
    BatteryReceiver batteryReceiver;

    @Override
    public void setContentView(int layoutResId) {
        // Inflated without a parent, then handed to super.setContentView as a ready view.
        View view = LayoutInflater.from(this).inflate(layoutResId, null);
        headerLayout = (HeaderLayout) view.findViewById(R.id.headerLayout);
        headerLayout.setLeftButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusBarLayout = (StatusBarLayout) view.findViewById(R.id.view_comm_status_bar);
        // Starts with the light setting off; subclasses change it through setLightStatusBar.
        statusBarLayout.setStatusBarLight(false);
        super.setContentView(view);

        registerNetworkListener(new SignalReceiver.SignalStateListener() {
            @Override
            public void onNetworkChanged(boolean connected) {
                // A connected network returns at once, so this path only changes the bar on loss,
                // and airplane mode takes priority over the plain no-network display.
                if (connected) {
                    return;
                }
                if (NetworkUtils.isAirplaneModeOn(getApplicationContext())) {
                    statusBarLayout.showFlightMode();
                } else {
                    statusBarLayout.showNoNetwork();
                }
            }

            @Override
            public void onSignalInfoChanged(String networkType, boolean isDouble, boolean isSimCard, boolean isSimCard1, boolean isSimCard2, int simCardLevel, int simCard1Level, int simCard2Level, String simCardName, String simCard1Name, String simCard2Name) {
                statusBarLayout.setDoubleSim(isDouble);
                if (isDouble) {
                    if (isSimCard1) {
                        statusBarLayout.setSim1Text(simCard1Name, isSimCard1);
                        statusBarLayout.setSim1Signal(simCard1Level, false);
                    } else {
                        // An empty slot gets the fixed level 6 and the matching no-SIM string; the
                        // presence flag goes to the text setter as well.
                        statusBarLayout.setSim1Signal(6, false);
                        statusBarLayout.setSim1Text(getResources().getString(R.string.roam_box_no_sim1), isSimCard1);
                    }
                    if (isSimCard2) {
                        statusBarLayout.setSim2Signal(simCard2Level, false);
                        statusBarLayout.setSim2Text(simCard2Name, isSimCard2);
                    } else {
                        statusBarLayout.setSim2Signal(6, false);
                        statusBarLayout.setSim2Text(getResources().getString(R.string.roam_box_no_sim2), isSimCard2);
                    }
                } else {
                    if (isSimCard) {
                        statusBarLayout.setSimSignal(simCardLevel, false);
                        statusBarLayout.setSimText(simCardName, isSimCard);
                    } else {
                        statusBarLayout.setSimSignal(6, false);
                        statusBarLayout.setSimText(getResources().getString(R.string.roam_box_no_sim_new), isSimCard);
                    }
                }
            }

            @Override
            public void onOperatorChanged(String networkType) {
                // Only the exact lowercase "wifi" sets the flag; any other type, null included, is
                // passed with false.
                if ("wifi".equals(networkType)) {
                    statusBarLayout.setNetworkType(true, networkType);
                } else {
                    statusBarLayout.setNetworkType(false, networkType);
                }
            }
        });

        registerBatteryReceiver();

        TouchManager touchManager = TouchManager.getInstance(getApplicationContext());
        touchManager.addListener(this);
        touchManager.refresh();
        // BoxReceiver reports to TouchManager's configListener rather than to this activity; its
        // results come back through the TouchListener methods below.
        boxReceiver = new BoxReceiver(this, touchManager.configListener);
        boxReceiver.register();
    }

    public void setLightStatusBar(boolean light) {
        statusBarLayout.setStatusBarLight(light);
    }

    /**
     * The listener is attached before the receiver is registered, so the first broadcast and the
     * manual call below both reach it.
     */
    public void registerNetworkListener(SignalReceiver.SignalStateListener listener) {
        networkReceiver = new SignalReceiver(getApplicationContext());
        networkReceiver.addListener(listener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
        // Shows the present state at once; the broadcast only comes on a change.
        networkReceiver.onReceive(this, null);
    }

    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            // Clearing listeners drops the receiver's reference to the anonymous listener, which
            // holds this activity.
            networkReceiver.clearListeners();
        }
    }

    public void registerBatteryReceiver() {
        batteryReceiver = new BatteryReceiver();
        batteryReceiver.setListener(new BatteryReceiver.BatteryListener() {
            @Override
            public void onBatteryLevel(int level) {
                statusBarLayout.setBatteryPower(level);
            }
        });
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last known
        // level at once and no manual first call is needed.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * Messages from TouchManager are ignored here; subclasses may override.
     */
    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onStateChanged(boolean is4g, boolean isDual, boolean simCardPresent, boolean simCard1Present, boolean simCard2Present, int simCardLevel, int simCard1Level, int simCard2Level, String simCardName, String simCard1Name, String simCard2Name, boolean wifi) {
        // All three levels are logged at error level on every state change, whichever mode is
        // active.
        Log.e("络漫宝中手机卡信号强度：", "单卡simCardLevel:" + simCardLevel);
        Log.e("络漫宝中手机卡信号强度：", "双卡1simCard1Level:" + simCard1Level);
        Log.e("络漫宝中手机卡信号强度：", "双卡2simCard2Level:" + simCard2Level);
        // Only with is4g set are the dual-SIM layout and the Wi-Fi flag used; otherwise the bar is
        // forced to single-SIM, the network part is hidden, and isDual, both slot values and wifi
        // are ignored.
        if (is4g) {
            if (isDual) {
                statusBarLayout.setRomaDoubleSim(isDual);
                if (simCard1Present) {
                    statusBarLayout.setRomaSim1Text(simCard1Name, simCard1Present);
                    statusBarLayout.setRomaSim1Signal(simCard1Level, false);
                } else {
                    statusBarLayout.setRomaSim1Signal(6, false);
                    statusBarLayout.setRomaSim1Text(getResources().getString(R.string.roam_box_no_sim1), simCard1Present);
                }
                if (simCard2Present) {
                    statusBarLayout.setRomaSim2Text(simCard2Name, simCard2Present);
                    statusBarLayout.setRomaSim2Signal(simCard2Level, false);
                } else {
                    statusBarLayout.setRomaSim2Text(getResources().getString(R.string.roam_box_no_sim2), simCard2Present);
                    statusBarLayout.setRomaSim2Signal(6, false);
                }
            } else {
                statusBarLayout.setRomaDoubleSim(isDual);
                if (simCardPresent) {
                    statusBarLayout.setRomaSimText(simCardName, simCardPresent);
                    statusBarLayout.setRomaSimSignal(simCardLevel, false);
                } else {
                    statusBarLayout.setRomaSimText(getResources().getString(R.string.roam_box_no_sim_new), simCardPresent);
                    // An absent single card gets level 7 here, while the dual slots above use 6.
                    statusBarLayout.setRomaSimSignal(7, false);
                }
            }
            statusBarLayout.setRomaNetWifi(wifi);
        } else {
            statusBarLayout.setRomaDoubleSim(false);
            if (simCardPresent) {
                statusBarLayout.setRomaSimText(simCardName, simCardPresent);
                statusBarLayout.setRomaSimSignal(simCardLevel, false);
            } else {
                statusBarLayout.setRomaSimText(getResources().getString(R.string.roam_box_no_sim_new), simCardPresent);
                statusBarLayout.setRomaSimSignal(7, false);
            }
            statusBarLayout.hideRomaNetwork();
        }
    }

    @Override
    public void onConnected() {
        // Connection and disconnection each set their own indicator on the status bar; neither
        // call resets the other here.
        statusBarLayout.setNoRoma(true);
    }

    @Override
    public void onDisconnected() {
        statusBarLayout.setErrorRoma(true);
    }

    @Override
    protected void onDestroy() {
        // Each registration made in setContentView is undone; the receiver fields are null-checked
        // because they are only set there, while the TouchManager listener is removed
        // unconditionally.
        super.onDestroy();
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        unregisterNetworkReceiver();
        if (boxReceiver != null) {
            boxReceiver.unregister();
        }
        TouchManager.getInstance(getApplicationContext()).removeListener(this);
    }
}
