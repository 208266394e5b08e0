/*
 * Tests the layers the box screens rest on. These are: Bluetooth replies joined from MTU-sized
 * pieces and matched to the waiting command, connect failures reported once per request, a failed
 * command that still lets the next one go out, BoxReceiver sorting raw replies into configs, Wi-Fi
 * lists and status-bar state, and the TextValidator checks. Every callback made by record() writes
 * into the shared results list in arrival order: the reply text on success, or the failure map's
 * key set otherwise. Tests can then compare outcomes as plain strings.
 */
package com.obvavel.telephony.roamapp.roambox;

import static com.obvavel.telephony.roamapp.roambox.BoxSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.ble.BleUuids;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.receiver.BluetoothReceiver;
import com.obvavel.telephony.roamapp.receiver.BoxReceiver;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.TouchManager;
import com.will.net.http.HttpCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the box jobs rest on: Bluetooth replies and failures, box replies and status, number and address checks. */
@RunWith(RobolectricTestRunner.class)
public class RoamBoxRulesTest {

    /**
     * Filled in arrival order by record()'s callbacks, and in the receiver test by the config
     * listener too.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void stop() {
        stopBoxes();
    }

    @Test
    public void bluetoothReplyIsJoinedFromMtuPiecesAndNeverTakenFromACallEvent() throws Exception {
        logIn();
        box("R4G2", 4, "", "").startBle();
        BluetoothDevice device = connect("R4G2");
        RoamBoxCommands commands = new RoamBoxCommands(RuntimeEnvironment.getApplication());
        String userId = SessionManager.getInstance().getUserId();

        // The invite arrives on the same RX characteristic, so the matcher must tell a call event
        // from the reply to rebootDefault.
        commands.rebootDefault(userId, "R4G2", record()); // the box's reply is on its way when a call comes in
        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "{\"method\":\"invite\",\"params\":[\"13700000002\",\"13800000081\",\"c-2\"]}");
        idle(0);
        // Exactly one result: the invite was neither delivered as the reply nor given a result of
        // its own.
        assertEquals(1, results.size());
        assertTrue(results.get(0).contains("\"result\":\"true\"")); // the box's reply, not the call

        commands.rebootDefault(userId, "R4G2", record()); // answered here, ahead of the box
        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, "oops}"); // a broken message is dropped, not kept before the next
        // Eighty spaces of padding make the reply longer than one piece, so it arrives split. A
        // joiner that stopped at the first closing brace it met would hand on a cut message.
        String reply = "{\"id\":9,\"result\":{\"devid\":\"R4G2\"},\"error_info\":\"" + String.format("%80s", "") + "\"}";
        fromBox(device, BleUuids.RX_CHARACTERISTIC_UUID, reply); // its first full piece holds the inner brace
        idle(0);
        // The second result must be the whole reply, with nothing of the broken message in front
        // of it.
        assertEquals(Arrays.asList(results.get(0), reply), results);
    }

    @Test
    public void lostOrMissingBoxFailsTheConnectOnce() throws Exception {
        logIn();
        box("R4G1", 4, "", "").startBle();
        BluetoothDevice[] found = new BluetoothDevice[1];
        // The receiver hands over the found device so the test can reach its gatt shadow below.
        new BluetoothReceiver(RuntimeEnvironment.getApplication(), device -> found[0] = device).register();
        // R4G0 is never started, so this connect fails with 404.
        BLEClientManager.getInstance().connectDevice("R4G0", record()); // no such box nearby
        idle(0);
        BLEClientManager.getInstance().connectDevice("R4G1", record());
        idle(0);
        shadowOf(shadowOf(found[0]).getBluetoothGatts().get(0)).notifyDisconnection(found[0].getAddress()); // out of range
        idle(20000);
        // After the disconnection and the wait, R4G1's connect must fail once, with 504, and give
        // no further result.
        assertEquals(Arrays.asList("[404]", "[504]"), results);
    }

    @Test
    public void commandForNoBoxFailsAndTheNextCommandStillGoesOut() throws Exception {
        logIn();
        box("R4G3", 4, "", "").startBle();
        RoamBoxCommands commands = new RoamBoxCommands(RuntimeEnvironment.getApplication());
        String userId = SessionManager.getInstance().getUserId();
        // An empty devid fails at once with 404, and the queued command for R4G3 must still go out
        // and succeed.
        commands.rebootDefault(userId, "", record());
        commands.rebootDefault(userId, "R4G3", record()); // connects first
        until(() -> results.size() == 2);
        assertEquals("[404]", results.get(0));
        assertTrue(results.get(1).contains("\"result\":\"true\""));
    }

    @Test
    public void boxRepliesGiveConfigsOrWifiListsAndTheChosenBoxsStatus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity tabs = logIn();
        bind(box("T4G1", 4, "13800000091", ""));
        bind(box("T2G1", 3, "13800000092", ""));
        openMyRoamBox(tabs); // the app learns of its boxes; they do not answer here
        List<String> wifis = new ArrayList<>();
        List<String> states = new ArrayList<>();
        // Object results must come out as configs and array results as Wi-Fi name lists, while a
        // bare true reaches neither listener, as the asserts below show.
        new BoxReceiver(app, new BoxReceiver.BoxListener() {
            @Override
            public void onConfigReceived(RoamBoxConfigBean config) {
                results.add(config.devid);
            }

            @Override
            public void onWifiListReceived(List<String> names) {
                wifis.addAll(names);
            }
        }).register();
        TouchManager.getInstance(app).addListener(new TouchManager.TouchListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onStateChanged(boolean is4g, boolean dualSim, boolean present, boolean sim1, boolean sim2, int signal,
                                       int signal1, int signal2, String operator, String text, String operator2, boolean wifi) {
                // Each state is turned into a string so repeats from several status-bar screens
                // collapse into one entry. 4G and 2G states keep different fields.
                String state = (is4g ? Arrays.asList("4G", dualSim, sim1, signal1, operator, sim2, wifi)
                        : Arrays.asList("2G", present, signal, operator, wifi)).toString();
                if (!states.contains(state)) {
                    states.add(state); // every screen with a status bar hands the reply on
                }
            }
        });
        // Only replies from the box set for the status bar reach onStateChanged: T4G1's reply
        // counts here, but T2G1's does not.
        AppPreferences.setStatusbarShow(app, "T4G1");
        BoxReceiver.dispatch(app, "T4G1", "{\"id\":1,\"result\":{\"devtype\":4,\"dualsim\":true,\"sim_status\":5,\"signal_level\":3,"
                + "\"operator\":\"中国联通\",\"sim_status2\":1,\"signal_level2\":2,\"operator2\":\"\",\"wan_type\":\"wireless\"}}");
        BoxReceiver.dispatch(app, "T2G1", "{\"id\":2,\"result\":{\"devtype\":3,\"sim_status\":5,\"signal_level\":2,\"operator\":\"中国移动\",\"wan_type\":\"line\"}}");
        BoxReceiver.dispatch(app, "T4G1", "{\"id\":3,\"result\":[\"Home-WiFi\",\"Cafe\"]}");
        BoxReceiver.dispatch(app, "T4G1", "{\"id\":4,\"result\":\"true\"}");
        idle(0);
        AppPreferences.setStatusbarShow(app, "T2G1"); // the user shows the 2G box instead
        BoxReceiver.dispatch(app, "T2G1", "{\"id\":5,\"result\":{\"devid\":\"T2G1\",\"devtype\":3,\"sim_status\":5,\"signal_level\":2,"
                + "\"operator\":\"中国移动\",\"wan_type\":\"line\"}}");
        idle(0);
        assertEquals(Arrays.asList("T4G1", "T2G1", "T2G1"), results); // the sender's devid where the reply has none
        // For example, sim_status 5 gives sim1 true and sim_status2 1 gives sim2 false, while
        // wan_type wireless gives wifi true and line gives false.
        assertEquals(Arrays.asList("[4G, true, true, 3, 中国联通, false, true]", "[2G, true, 2, 中国移动, false]"), states);
        assertEquals(Arrays.asList("Home-WiFi", "Cafe"), wifis);
    }

    @Test
    public void numbersAndAddressesAreCheckedAsTheSetupPagesNeed() {
        for (String number : new String[]{"13800000000", "+8613800000000", "12345678"}) {
            assertTrue(number, TextValidator.isLongNumber(number));
        }
        for (String number : new String[]{"1234567", "138-0000-0000", "+", ""}) {
            assertFalse(number, TextValidator.isLongNumber(number));
        }
        for (String address : new String[]{"192.168.1.1", "10.0.0.0", "255.255.255.254", "1.0.0.9"}) {
            assertTrue(address, TextValidator.isIpAddress(address));
        }
        for (String address : new String[]{"0.1.2.3", "256.1.1.1", "192.168.1", "192.168.01.1", "1.2.3.4.5", " 1.2.3.4", null}) {
            assertFalse(address, TextValidator.isIpAddress(address));
        }
    }

    /**
     * A fresh callback is made per request. On failure only the error keys are kept, so a failure
     * reads as its code, for example [404].
     */
    private HttpCallback record() {
        return new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                results.add(data);
            }

            @Override
            public void onFailure(Map<String, ?> errors) {
                results.add(errors.keySet().toString());
            }
        };
    }
}
