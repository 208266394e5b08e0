/*
 * A single receiver for connectivity broadcasts that feeds any number of listeners. On each
 * broadcast it gathers the state once: connection and type through NetworkUtils, and SIM presence
 * and levels for slots 0 and 1 through TelephonyManager and SubscriptionManager. Operator names
 * come from the MCC and MNC code, with the carrier's own name as fallback. Every listener then
 * gets the same values. While no network is connected, listeners get only onNetworkChanged(false).
 */
package com.obvavel.telephony.roamapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.obvavel.telephony.roamapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears connectivity changes and reports the phone's own state: whether a network is connected,
 * its type ("wifi", "4G", "3G", "2G"...), and per SIM slot whether a SIM is in, its signal level
 * (0 to 4) and its operator's name.
 */
public class SignalReceiver extends BroadcastReceiver {

    public interface SignalStateListener {
        void onNetworkChanged(boolean connected);

        void onSignalInfoChanged(String networkType, boolean isDouble, boolean isSimCard, boolean isSimCard1, boolean isSimCard2,
                                 int simCardLevel, int simCard1Level, int simCard2Level, String simCardName, String simCard1Name, String simCard2Name);

        void onOperatorChanged(String networkType);
    }

    private final Context context;
    /**
     * Listeners are held until clearListeners is called. Nothing removes them one at a time.
     */
    private final List<SignalStateListener> listeners = new ArrayList<>();

    public SignalReceiver(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(SignalStateListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The stored application context is used here, not the ctx the broadcast passes in.
        boolean connected = NetworkUtils.isConnected(context);
        String type = NetworkUtils.getNetworkType(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager sm = SubscriptionManager.from(context);
        SubscriptionInfo sim1 = sm.getActiveSubscriptionInfoForSimSlotIndex(0);
        SubscriptionInfo sim2 = sm.getActiveSubscriptionInfoForSimSlotIndex(1);
        boolean isDouble = NetworkUtils.getSimCount(context) > 1;
        // isSim and simName describe the default SIM through tm. sim1 and sim2 report the two
        // slots separately.
        boolean isSim = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        // An operator code that NetworkUtils returns no name for gives "", and the SIM's own
        // operator name is used instead.
        String simName = NetworkUtils.getOperatorName(context, tm.getSimOperator());
        if (simName.isEmpty()) {
            simName = tm.getSimOperatorName();
        }
        // The loop runs over a copy, so a listener may add listeners or clear them during its
        // callback without breaking the iteration.
        for (SignalStateListener listener : new ArrayList<>(listeners)) {
            listener.onNetworkChanged(connected);
            if (connected) {
                listener.onSignalInfoChanged(type, isDouble, isSim, sim1 != null, sim2 != null, level(tm), level(tm, sim1), level(tm, sim2),
                        simName, name(sim1), name(sim2));
                listener.onOperatorChanged(type);
            }
        }
    }

    private static int level(TelephonyManager tm) {
        SignalStrength strength = tm.getSignalStrength();
        // getLevel yields 0 to 4. A null strength reads as 0, the same as no signal.
        return strength == null ? 0 : strength.getLevel();
    }

    private static int level(TelephonyManager tm, SubscriptionInfo sim) {
        // createForSubscriptionId returns a manager bound to that SIM, so each slot reads its own
        // strength. An empty slot reads 0.
        return sim == null ? 0 : level(tm.createForSubscriptionId(sim.getSubscriptionId()));
    }

    private String name(SubscriptionInfo sim) {
        if (sim == null) {
            return "";
        }
        // MCC followed by MNC forms the same kind of operator code that getSimOperator returns for
        // the default SIM.
        String name = NetworkUtils.getOperatorName(context, sim.getMccString() + sim.getMncString());
        // String.valueOf turns the CharSequence carrier name into a String.
        return name.isEmpty() ? String.valueOf(sim.getCarrierName()) : name;
    }
}
