/*
 * Turns the battery broadcast into a percentage for the one listener set through setListener.
 * Nothing is reported until a listener is set.
 */
package com.obvavel.telephony.roamapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hears ACTION_BATTERY_CHANGED and reports the charge level in percent.
 */
public class BatteryReceiver extends BroadcastReceiver {

    public interface BatteryListener {
        void onBatteryLevel(int level);
    }

    private BatteryListener listener;

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Level 45 with scale 50 gives 45*100/50 = 90, and integer division rounds down. A missing
        // level (-1) or a non-positive scale is dropped instead of being reported.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (listener != null && level >= 0 && scale > 0) {
            listener.onBatteryLevel(level * 100 / scale);
        }
    }
}
