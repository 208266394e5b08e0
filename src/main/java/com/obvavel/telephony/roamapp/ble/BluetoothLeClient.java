/*
 * Drives Bluetooth LE links from the app side. startScan reports named advertisers and connect
 * opens a link; the GATT callback then carries each link through MTU exchange and service
 * discovery before it hands the services to the BleCallback. Live links are found by device name
 * in gatts, so setNotification, writeBytes and disconnect do nothing, or return false, until the
 * connection callback has stored the link. Outgoing data waits in a per-link queue in writes and
 * goes out one piece per acknowledgement. gatts and writes are only touched under the instance
 * lock, while mtuSizes is a static concurrent map read without it.
 */
package com.obvavel.telephony.roamapp.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Pair;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GATT client for peers known by their advertised name. It scans, connects, asks for a larger MTU
 * (kept in mtuSizes), discovers the services, turns on notifications and writes values in pieces of
 * MTU-3 bytes, each after the previous one was acknowledged. Events go to the one BleCallback.
 */
public class BluetoothLeClient {

    public interface BleCallback {
        /**
         * Called only after a successful discovery, which follows the MTU exchange or, if the
         * request could not be sent, the connection itself.
         */
        void onServicesDiscovered(BluetoothDevice device, List<BluetoothGattService> services);

        /**
         * Only devices that report a name get here; scanRecord is null when the result carries no
         * record.
         */
        void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onConnecting(BluetoothDevice device);

        void onCharacteristicData(BluetoothDevice device, BluetoothGattCharacteristic characteristic);

        /**
         * Called for every drop to the disconnected state, after the link's name entry and pending
         * writes are forgotten and the link is closed.
         */
        void onDisconnected(BluetoothDevice device);

        /**
         * Called whatever the write status was, once for each descriptor written by
         * setNotification.
         */
        void onDescriptorWritten(BluetoothDevice device, BluetoothGattDescriptor descriptor);

        void onScanError(ScanErrorCode errorCode);
    }

    /** ScanCallback's failure codes 1 to 6 in order, then a scan asked for while Bluetooth is off. */
    public enum ScanErrorCode {
        /**
         * The order of these constants must match the scan failure codes, because onScanFailed
         * indexes values() with errorCode - 1.
         */
        ALREADY_STARTED, APPLICATION_REGISTRATION_FAILED, INTERNAL_ERROR, FEATURE_UNSUPPORTED,
        OUT_OF_HARDWARE_RESOURCES, SCANNING_TOO_FREQUENTLY, BLUETOOTH_OFF
    }

    /** The MTU agreed with each peer, by device name (23 until one is agreed). */
    public static Map<String, Integer> mtuSizes = new ConcurrentHashMap<>();

    /**
     * Asked for on every connection. The peer may agree to less, and writeBytes sizes its pieces
     * from whatever onMtuChanged recorded.
     */
    private static final int REQUESTED_MTU = 185;
    private static BluetoothLeClient instance;

    private final Context context;
    private final BleCallback callback;
    /**
     * Read only when connect runs, so a change affects later connect calls and not links already
     * open.
     */
    private boolean autoConnect;
    /**
     * Open links by device name, filled when a connection succeeds and emptied on disconnect.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Pending pieces per link, in send order; an entry is dropped with its link on disconnect.
     */
    private final Map<BluetoothGatt, Queue<Pair<BluetoothGattCharacteristic, byte[]>>> writes = new HashMap<>();

    private BluetoothLeClient(Context context, BleCallback callback) {
        // The application context is kept, so the long-lived singleton never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /** The first call's callback is kept. */
    public static synchronized BluetoothLeClient getInstance(Context context, BleCallback callback) {
        if (instance == null) {
            instance = new BluetoothLeClient(context, callback);
        }
        return instance;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /** (Re)starts the scan; every named peer seen goes to onScanResult. */
    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            callback.onScanError(ScanErrorCode.BLUETOOTH_OFF);
            return;
        }
        // Stopping first makes a repeated call restart the scan instead of failing with
        // ALREADY_STARTED.
        scanner.stopScan(scanCallback);
        // No filters are given, so every advertiser is seen and scanCallback drops the nameless
        // ones.
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                scanCallback);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public void connect(BluetoothDevice device) {
        // Listeners hear onConnecting before the platform is asked; the link becomes reachable by
        // name only once onConnectionStateChange reports it connected.
        callback.onConnecting(device);
        device.connectGatt(context, autoConnect, gattCallback);
    }

    public synchronized void disconnect(String name) {
        BluetoothGatt gatt = gatts.get(name);
        if (gatt != null) {
            // This only starts the disconnect; the map entry is removed and the link closed later,
            // in onConnectionStateChange.
            gatt.disconnect();
        }
    }

    /** Turns notifications of rx and tx on or off, writing each one's config descriptor. */
    public synchronized void setNotification(String name, UUID service, UUID rx, UUID tx, boolean enable) {
        BluetoothGatt gatt = gatts.get(name);
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        if (gattService == null) {
            return;
        }
        // Each characteristic is handled on its own: one that is missing, or whose notification
        // switch is refused, is skipped while the other still goes ahead.
        for (UUID uuid : new UUID[]{rx, tx}) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(uuid);
            if (characteristic != null && gatt.setCharacteristicNotification(characteristic, enable)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.CONFIG_DESCRIPTOR_UUID);
                if (descriptor != null) {
                    descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    public boolean writeCharacteristic(String name, UUID service, UUID characteristic, String data) {
        return writeBytes(name, service, characteristic, data.getBytes(Charset.forName("UTF-8")));
    }

    /** Queues data in MTU-3 byte pieces; false when the peer or characteristic is unknown or the first write fails. */
    public synchronized boolean writeBytes(String name, UUID service, UUID characteristic, byte[] data) {
        BluetoothGatt gatt = gatts.get(name);
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        BluetoothGattCharacteristic target = gattService == null ? null : gattService.getCharacteristic(characteristic);
        if (target == null) {
            return false;
        }
        Queue<Pair<BluetoothGattCharacteristic, byte[]>> queue = writes.get(gatt);
        if (queue == null) {
            queue = new LinkedList<>();
            writes.put(gatt, queue);
        }
        // Checked before adding. A non-empty queue means a piece is already in flight and its
        // acknowledgement will carry on into these pieces, so writing starts here only on an idle
        // queue.
        boolean idle = queue.isEmpty();
        // The piece size is the agreed MTU less the 3-byte ATT write header. For example, MTU 185
        // gives 182-byte pieces, so 400 bytes go as 182, 182 and 36; a peer with no agreed MTU
        // gets 20-byte pieces.
        int size = (mtuSizes.containsKey(name) ? mtuSizes.get(name) : 23) - 3;
        for (int i = 0; i < data.length; i += size) {
            queue.add(new Pair<>(target, Arrays.copyOfRange(data, i, Math.min(data.length, i + size))));
        }
        // Empty data queues nothing and returns true when the link is idle.
        return !idle || writeNext(gatt);
    }

    private boolean writeNext(BluetoothGatt gatt) {
        Queue<Pair<BluetoothGattCharacteristic, byte[]>> queue = writes.get(gatt);
        // Peeked, not polled, so the piece stays at the head and keeps the queue non-empty until
        // onCharacteristicWrite acknowledges it.
        Pair<BluetoothGattCharacteristic, byte[]> next = queue.peek();
        if (next == null) {
            return true;
        }
        next.first.setValue(next.second);
        if (gatt.writeCharacteristic(next.first)) {
            return true;
        }
        // A refused write drops every queued piece for this link, including those from earlier
        // calls, so the next writeBytes starts from an idle queue.
        queue.clear();
        return false;
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Null means there is no adapter or it is off; startScan reports that as BLUETOOTH_OFF and
        // stopScan does nothing.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getDevice().getName() != null) {
                callback.onScanResult(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // For example, code 1 maps to values()[0], which is ALREADY_STARTED; any code outside
            // 1 to 6 is reported as INTERNAL_ERROR.
            callback.onScanError(errorCode >= 1 && errorCode <= 6 ? ScanErrorCode.values()[errorCode - 1]
                    : ScanErrorCode.INTERNAL_ERROR);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String name = gatt.getDevice().getName();
            // A connected report with a failure status matches neither branch and is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BluetoothLeClient.this) {
                    gatts.put(name, gatt);
                }
                // If the MTU request cannot be sent, discovery starts at once; otherwise
                // onMtuChanged starts it, so discovery follows a connection either way.
                if (!gatt.requestMtu(REQUESTED_MTU)) {
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any drop to disconnected, whatever the status, forgets the name and pending
                // writes before the close, so later lookups by name fail instead of reaching a
                // closed link.
                synchronized (BluetoothLeClient.this) {
                    gatts.remove(name);
                    writes.remove(gatt);
                }
                gatt.close();
                callback.onDisconnected(gatt.getDevice());
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // A failed exchange records 23, so writes use 20-byte pieces. This class never removes
            // entries, so a value outlives its link until the next exchange for that name.
            mtuSizes.put(gatt.getDevice().getName(), status == BluetoothGatt.GATT_SUCCESS ? mtu : 23);
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onServicesDiscovered(gatt.getDevice(), gatt.getServices());
            } else {
                // A failed discovery ends the link; the disconnected state then closes it and
                // calls onDisconnected.
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            callback.onCharacteristicData(gatt.getDevice(), characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BluetoothLeClient.this) {
                Queue<Pair<BluetoothGattCharacteristic, byte[]>> queue = writes.get(gatt);
                // The poll removes the piece just acknowledged; a null poll means the queue was
                // cleared or the link forgotten, and nothing more is sent. The result of writeNext
                // is not used, so a refused later piece only empties the queue.
                if (queue != null && queue.poll() != null) {
                    writeNext(gatt);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            callback.onDescriptorWritten(gatt.getDevice(), descriptor);
        }
    };
}
