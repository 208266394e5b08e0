/*
 * Tests the Bluetooth call path using the BoxSteps helpers. Each test logs in, starts a box's BLE
 * side, connects, then feeds notifications through fromBox: JSON with a method and params on the
 * RX characteristic, raw audio bytes on the TX characteristic. The first test records
 * BLEClientManager's call states and follows the audio by counting AudioPlayer and AudioRecorder
 * threads and by measuring the last GATT write. The second test checks what the call screen shows
 * and that bye leads back to the tabs.
 */
package com.obvavel.telephony.roamapp.roambox;

import static com.obvavel.telephony.roamapp.roambox.BoxSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.ble.AudioPlayer;
import com.obvavel.telephony.roamapp.ble.AudioRecorder;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.ble.BleUuids;
import com.obvavel.telephony.roamapp.hosts.RoamBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A call through a 4G box over Bluetooth: the box's call events drive a call session, with audio both ways, and the call screen. */
@RunWith(RobolectricTestRunner.class)
public class BleCallTest {

    /**
     * Each entry is "<state> <call id> <device id>", as the listener formats it.
     */
    private final List<String> states = new ArrayList<>();
    /**
     * connect sets this field, and written reads the first GATT of this device.
     */
    private BluetoothDevice device;

    @After
    public void stop() {
        stopBoxes();
        // ShadowAudioRecord keeps its source statically, so clearing it keeps this sine wave out
        // of later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void boxCallEventsDriveACallWithAudioBothWays() throws Exception {
        logIn();
        RoamBox box = box("F4G1", 4, "13800000071", "");
        box.startBle();
        BLEClientManager ble = BLEClientManager.getInstance();
        ble.addCallStateListener((state, call) -> states.add(state + " " + call.getCallId() + " " + call.getDeviceId()));
        device = connect("F4G1");

        // Every read fills the whole requested range with a sine wave of amplitude 8000 and
        // returns the full size, so the recorder always gets sound.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    samples[offset + i] = (short) (8000 * Math.sin(i / 4.0)); // the user speaks
                }
                return size;
            }
        });
        // One repeated byte makes an exact comparison with the queued copy easy. The wait below
        // expects the phone's own writes to the box to be 33 bytes too.
        byte[] voice = new byte[33];
        Arrays.fill(voice, (byte) 0x37);
        // The params are the caller, the box's number and the call id. The same call id ties the
        // later early, answer and bye events to this call.
        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "{\"method\":\"invite\",\"params\":[\"13700000001\",\"13800000071\",\"call-1\"]}");
        fromBox(device, BleUuids.TX_CHARACTERISTIC_UUID, voice);
        assertArrayEquals(voice, ble.pollResponse()); // the box's audio waits in the receive queue
        assertFalse(ble.sendBytes(box.name(), voice)); // no audio goes out before the call is answered

        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "{\"method\":\"early\",\"params\":[\"call-1\"]}");
        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "{\"method\":\"answer\",\"params\":[\"call-1\"]}"); // at once
        // Each event adds exactly one state, in the order the box sent them.
        assertEquals(Arrays.asList("INCOMING call-1 F4G1", "OutgoingEarlyMedia call-1 F4G1", "Connected call-1 F4G1"), states);
        // written sees only the last write. until keeps running the app's clock, so the recorder
        // and player threads have time to start.
        until(() -> written() == 33 && audioThreads() == 2); // the phone's voice goes to the box, the box's to a player

        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "{\"method\":\"bye\",\"params\":[\"call-1\"]}");
        // Index 3 follows the three states checked above.
        assertEquals("CallEnd call-1 F4G1", states.get(3));
        // Both audio threads must end after bye, not only the sending.
        until(() -> audioThreads() == 0);
        assertFalse(ble.sendBytes(box.name(), voice));
    }

    @Test
    public void boxCallShowsOnTheCallScreenUntilBye() throws Exception {
        Activity tabs = logIn();
        box("F4G2", 4, "13800000072", "").startBle();
        device = connect("F4G2");
        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "{\"method\":\"invite\",\"params\":[\"13700000002\",\"13800000072\",\"call-2\"]}");
        // follow opens the call screen that the invite started.
        Activity screen = follow();
        // The second text joins the caller's number with the box's name, separated by a line
        // break.
        assertEquals(Arrays.asList("13700000002", "13700000002\nRoamBox-F4G2", string(R.string.incoming_call)), texts(screen));

        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "{\"method\":\"answer\",\"params\":[\"call-2\"]}");
        // idle(0) runs only the tasks already due, so the state label changes without any time
        // passing.
        idle(0);
        assertEquals(string(R.string.in_call), text(screen, R.id.tv_state));
        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "{\"method\":\"bye\",\"params\":[\"call-2\"]}");
        // A second of app time lets the call screen close after bye. follow then drops it, and
        // with no screen left it returns the tabs.
        idle(1000);
        assertEquals(tabs, follow());
    }

    /** The audio player and recorder threads running. */
    private static long audioThreads() {
        // This counts every live thread in the JVM of either class, so threads left over from
        // another test would be counted as well.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof AudioPlayer || thread instanceof AudioRecorder).count();
    }

    /** The size of the last value the phone wrote to the box's audio characteristic. */
    private int written() {
        byte[] latest = shadowOf(shadowOf(device).getBluetoothGatts().get(0)).getLatestWrittenBytes();
        // Before any write the shadow has no bytes, which counts as size 0.
        return latest == null ? 0 : latest.length;
    }
}
