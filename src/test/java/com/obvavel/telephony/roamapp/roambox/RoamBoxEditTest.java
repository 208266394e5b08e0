/*
 * Drives the box edit pages end to end under Robolectric. Each box test logs in, binds a simulated
 * RoamBox, opens the my-RoamBox list from the tabs and saves edits over one transport: SIP for the
 * 2G Wi-Fi and the 4G numbers, HTTP on the box's own Wi-Fi for LAN and WAN, and Bluetooth for the
 * hotspot and the relay. Each save is checked twice, once in the simulated box's fields and once
 * in the list text after the page hands back to RoamBoxActivity. One test builds the edit pages
 * directly with RoamApplication.boxConfig null, to check that they refuse to save or close.
 */
package com.obvavel.telephony.roamapp.roambox;

import static com.obvavel.telephony.roamapp.roambox.BoxSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.RoamBoxActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxAdvancedSettingActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxAutoInternetEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxChannelActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxHotspotEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxPhoneEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxStaticIpEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxWifiEditActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxWirelessPasswordActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxWirelessRelayEditActivity;
import com.obvavel.telephony.roamapp.activity.SelectWiFiActivity;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.hosts.RoamBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.SipNetwork;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The box's edit pages, opened from "my RoamBox"; each reaches the box the way the code picks. */
@RunWith(RobolectricTestRunner.class)
public class RoamBoxEditTest {

    /**
     * Set at the start of each box test and read by the waiting lambdas, such as the wan_type
     * check in the relay test.
     */
    private RoamBox box;

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed, so a box started by one test cannot
        // answer in the next.
        stopBoxes();
    }

    @Test
    public void twoGWifiIsEditedOverSipAwayFromTheBox() throws Exception {
        Activity tabs = logIn();
        box = bind(box("E2G1", 3, "13800000061", ""));
        box.startSip();
        Activity list = openMyRoamBox(tabs);
        // Both the reachable state and the SIM state must show, joined by a comma, before the page
        // is opened. Only SIP was started, so that status can only have come over SIP.
        until(() -> texts(list).contains(string(R.string.roam_box_network_reachable) + "," + string(R.string.roam_box_sim)));

        // With neither HTTP started nor the box's Wi-Fi joined, this page has no way to save but
        // SIP.
        Activity edit = reach(tap(list, R.string.wifi_setting), RoamBoxWifiEditActivity.class);
        type(edit, R.id.et_wifi_name, "Home-2G");
        type(edit, R.id.et_wifi_password, "newpass1");
        // One click must leave lanHidden at 1, as asserted below, while lanDisabled stays 0
        // because that switch is not touched.
        click(edit, R.id.switch_wifi_hidden);
        click(edit, R.id.textBtn);
        idle(8000); // the box restarts with its new Wi-Fi
        // After the wait, the edit page itself must hand back to the list screen rather than stay
        // open.
        reach(edit, RoamBoxActivity.class);
        until(() -> texts(list).contains("Home-2G"));
        assertEquals(Arrays.asList("Home-2G", "newpass1", 0, 1),
                Arrays.asList(box.config.lan_ssid, box.config.lan_password, box.config.lanDisabled, box.config.lanHidden));
        // Checking the app's copy as well as the box catches a save that reached the box but left
        // RoamApplication.boxConfig stale, which the edit pages read.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(RoamApplication.boxConfig.lanDisabled, RoamApplication.boxConfig.lanHidden)); // the kept copy
    }

    @Test
    public void twoGLanAndWanAreEditedOverHttpOnTheBoxWifi() throws Exception {
        Activity tabs = logIn();
        box = bind(box("E2G2", 3, "13800000062", ""));
        box.startSip();
        // HTTP plus joining the box's Wi-Fi is what lets the LAN and WAN pages save over HTTP in
        // this test.
        box.startHttp();
        box.joinWifi();
        Activity list = openMyRoamBox(tabs);
        // The DHCP label shows once the box has reported its WAN protocol, so the advanced page
        // opens with a loaded config.
        until(() -> texts(list).contains(string(R.string.dhcp)));
        Activity advanced = reach(tap(list, R.string.advanced_setting), RoamBoxAdvancedSettingActivity.class);
        type(advanced, R.id.et_lan_ip, "192.168.9.1");
        Activity channels = click(advanced, R.id.layout_channel_select);
        Robolectric.buildActivity(RoamBoxChannelActivity.class).setup(); // another list of channels, with its own listener
        // Tapping channel 6 on the page this test opened must still return to the advanced page,
        // even with the second channel page's listener present.
        assertEquals(advanced, tap(channels, "6"));
        assertEquals("6", text(advanced, R.id.tv_channel));
        // Saving the advanced page returns the list activity directly, with no wait, so the box
        // fields are checked at once.
        assertEquals(list, click(advanced, R.id.tv_save_config));
        assertEquals(Arrays.asList("192.168.9.1", "6"), Arrays.asList(box.config.lan_ip, box.config.lan_channel));

        // Which WAN page opens follows the current protocol: the DHCP page here, and the static
        // page once the static save has landed.
        Activity dhcp = reach(tap(list, R.string.internet_setting), RoamBoxAutoInternetEditActivity.class);
        click(dhcp, R.id.textBtn);
        Activity fixed = tapPopup(R.id.tv_pop_static_address);
        // tapPopup returns a plain Activity, so the static-address choice is proved by its type.
        assertTrue(fixed instanceof RoamBoxStaticIpEditActivity);
        type(fixed, R.id.et_ip, "10.1.1.9");
        type(fixed, R.id.et_gateway, "10.1.1.1");
        reach(click(fixed, R.id.tv_save_config), RoamBoxActivity.class);
        until(() -> texts(list).contains(string(R.string.static_address)));
        assertEquals(Arrays.asList("static", "10.1.1.9", "10.1.1.1"), Arrays.asList(box.config.wan_proto, box.config.wan_ip, box.config.wan_gateway));

        // The same list row now opens RoamBoxStaticIpEditActivity, which shows the list re-read
        // the new protocol.
        fixed = reach(tap(list, R.string.internet_setting), RoamBoxStaticIpEditActivity.class);
        click(fixed, R.id.textBtn);
        Activity pppoe = tapPopup(R.id.tv_pop_pppoe);
        type(pppoe, R.id.et_pppoe_user, "dsl-7");
        type(pppoe, R.id.et_pppoe_password, "dsl-pass");
        reach(click(pppoe, R.id.tv_save_config), RoamBoxActivity.class);
        until(() -> texts(list).contains(string(R.string.pppoe)));
        // The PPPoE credentials are kept on the box itself, not in its config, so they are read
        // from pppoeUser and pppoePassword.
        assertEquals(Arrays.asList("pppoe", "dsl-7", "dsl-pass"), Arrays.asList(box.config.wan_proto, box.pppoeUser, box.pppoePassword));
    }

    @Test
    public void fourGHotspotAndRelayAreEditedOverBluetooth() throws Exception {
        Activity tabs = logIn();
        box = bind(box("E4G1", 4, "13800000063", "13800000064"));
        box.owner = SessionManager.getInstance().getUserId();
        box.startSip();
        box.startBle();
        Activity list = openMyRoamBox(tabs);
        // The data status must come in over SIP first, so the list holds a config before SIP is
        // taken away.
        until(() -> texts(list).contains(string(R.string.roam_box_status_data)));
        SipNetwork.unregister(box.name()); // from here on the box answers by Bluetooth only

        Activity hotspot = reach(tap(list, R.string.hotspot), RoamBoxHotspotEditActivity.class);
        type(hotspot, R.id.et_wifi_name, "Car-Hotspot");
        click(hotspot, R.id.switch_hotspot);
        // The hotspot switch sets lanDisabled to 1, and saving returns the list directly, as the
        // asserts show.
        assertEquals(list, click(hotspot, R.id.textBtn));
        assertEquals(Arrays.asList("Car-Hotspot", 1), Arrays.asList(box.config.lan_ssid, box.config.lanDisabled));

        // With no relay set yet, the relay row opens the Wi-Fi picker rather than the relay edit
        // page.
        Activity wifis = reach(tap(list, R.string.wireless_relay), SelectWiFiActivity.class);
        until(() -> texts(wifis).contains("Cafe"));
        Activity password = tap(wifis, "Cafe");
        type(password, R.id.et_wifi_password, "cafe-pass");
        assertEquals(list, click(password, R.id.textBtn));
        // After the relay save, the list shows the relayed network name and the Wi-Fi status in
        // place of data.
        until(() -> texts(list).containsAll(Arrays.asList("Cafe", string(R.string.roam_box_status_wifi))));
        assertEquals(Arrays.asList("wireless", "Cafe", "cafe-pass"), Arrays.asList(box.config.wan_type, box.config.apcli_ssid, box.config.apcli_password));

        // Now that a relay is set, the same row opens RoamBoxWirelessRelayEditActivity instead of
        // the picker.
        Activity relay = reach(tap(list, R.string.wireless_relay), RoamBoxWirelessRelayEditActivity.class);
        click(relay, R.id.switch_wireless);
        // Turning the relay off must move the box back to mobile; the wait watches the box field
        // because the page stays open.
        until(() -> "mobile".equals(box.config.wan_type));
        back(relay);
        // Once the page is left, the list must return to the data status.
        until(() -> texts(list).contains(string(R.string.roam_box_status_data)));
    }

    @Test
    public void editPagesShownAgainWithoutTheBoxConfigFailTheSaveOrClose() throws Exception {
        RoamApplication.boxConfig = null; // the app was restarted on these pages
        // No login and no box here: each page is built straight from Robolectric with no config to
        // edit.
        Activity advanced = Robolectric.buildActivity(RoamBoxAdvancedSettingActivity.class).setup().get();
        type(advanced, R.id.et_lan_ip, "192.168.9.1");
        advanced.findViewById(R.id.tv_save_config).performClick();
        // Lets the queued save work run before the toast is read.
        idle(0);
        assertEquals(string(R.string.config_save_error), toast());
        // The hotspot and Wi-Fi pages use the same view ids, so one loop covers both, and the page
        // name labels a failing assert.
        for (Class<? extends Activity> page : Arrays.asList(RoamBoxHotspotEditActivity.class, RoamBoxWifiEditActivity.class)) {
            Activity edit = Robolectric.buildActivity(page).setup().get();
            type(edit, R.id.et_wifi_name, "Home");
            edit.findViewById(R.id.textBtn).performClick();
            idle(0);
            assertEquals(page.getSimpleName(), string(R.string.config_save_error), toast());
        }
        // With no config to show, the relay edit page finishes itself during setup.
        assertTrue(Robolectric.buildActivity(RoamBoxWirelessRelayEditActivity.class).setup().get().isFinishing());
        // The password page needs the wifi_name extra. Its save with no config must end with no
        // dialog left showing.
        Activity password = Robolectric.buildActivity(RoamBoxWirelessPasswordActivity.class, new Intent().putExtra("wifi_name", "Cafe")).setup().get();
        password.findViewById(R.id.textBtn).performClick();
        idle(0);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void fourGNumbersAreEditedOverSipWhenBluetoothFails() throws Exception {
        Activity tabs = logIn();
        box = bind(box("E4G2", 4, "13800000065", "13800000066"));
        box.startSip();
        Activity list = openMyRoamBox(tabs);
        // Numbers show as their last four digits, slash-joined, which is also the form checked
        // after the edit.
        until(() -> texts(list).contains("...0065/...0066"));

        Activity numbers = reach(tap(list, R.string.phone_setting), RoamBoxPhoneEditActivity.class); // after the Bluetooth connect times out
        type(numbers, R.id.et_phone_number, "13800000067");
        click(numbers, R.id.textBtn);
        idle(7000); // the box registers its new number
        reach(numbers, RoamBoxActivity.class);
        until(() -> texts(list).contains("...0067/...0066"));
        // The new number must reach the box config, the server's box record and the phone's lines,
        // while the old number must leave the lines.
        assertEquals("13800000067", box.config.phone);
        assertEquals("13800000067", Start.server.box("E4G2").optString("phone"));
        assertTrue(lines().contains("13800000067")); // calls to the new number reach the phone
        assertFalse(lines().contains("13800000065"));
    }
}
