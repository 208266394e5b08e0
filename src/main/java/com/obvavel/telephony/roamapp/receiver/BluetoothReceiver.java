/*
 * Works as a local broadcast channel. The static sendDeviceBroadcast puts a found device into an
 * intent with this action, and every instance registered through register hands it to its
 * listener. register and unregister must be paired on the same instance. Both use the application
 * context, so the channel is not tied to the activity that created the receiver.
 */
package com.obvavel.telephony.roamapp.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Passes the boxes found by the Bluetooth LE scan to the scan screen through a local broadcast.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * This action is used only with LocalBroadcastManager, so the intent stays inside this app's
     * process.
     */
    private static final String ACTION = "com.obvavel.telephony.roamapp.BLE_DEVICE_FOUND";

    public interface BluetoothDeviceListener {
        void onDeviceDetected(BluetoothDevice device);
    }

    private final Context context;
    private final BluetoothDeviceListener listener;

    public BluetoothReceiver(Context context, BluetoothDeviceListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    public static void sendDeviceBroadcast(Context context, BluetoothDevice device) {
        Intent intent = new Intent(ACTION).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // LocalBroadcastManager delivers on the main thread. The listener is called even when the
        // extra is missing, and then gets null.
        listener.onDeviceDetected((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }
}
