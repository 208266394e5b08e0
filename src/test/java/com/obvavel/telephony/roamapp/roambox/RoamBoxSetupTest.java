/*
 * Walks the two setup flows under Robolectric. In the 4G flow a Bluetooth scan lists nearby boxes;
 * picking one bound elsewhere toasts and stays, while picking a free one binds it. Relay Wi-Fi and
 * phone numbers then go to the box, and a number already bound is refused. In the 2G flow the
 * phone joins the box's Wi-Fi with no active network, then a wired mode (static, PPPoE or DHCP)
 * and a number are set, with bad input caught by a toast. The helpers build that offline state and
 * open the wired-mode page, sharing tabs, net and online with the test bodies.
 */
package com.obvavel.telephony.roamapp.roambox;

import static com.obvavel.telephony.roamapp.roambox.BoxSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.RoamBoxActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxCompleteActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxPhoneSettingActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxWiredModeActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxWirelessRelayActivity;
import com.obvavel.telephony.roamapp.hosts.RoamBox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Setting up a new box: the 4G one over Bluetooth, the 2G one over its Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class RoamBoxSetupTest {

    /**
     * The logged-in tabs, set by logIn so the 2G helper and openWiredMode share them.
     */
    private Activity tabs;
    private ConnectivityManager net;
    /**
     * The active network saved before it is cleared, so a test can restore it once the box takes
     * the phone online.
     */
    private NetworkInfo online;

    @After
    public void stop() {
        stopBoxes();
    }

    @Test
    public void fourGBoxIsFoundByBluetoothBoundAndSetUp() throws Exception {
        tabs = logIn();
        RoamBox box = box("B4G1", 4, "", "");
        box.startBle();
        box.startSip();
        // B4G9 is bound on the server to another user and is also advertised over Bluetooth, so it
        // shows in the scan next to the free box.
        bindElsewhere("B4G9", "13800000049");
        box("B4G9", 4, "", "").startBle();
        Activity screen = click(click(openMyRoamBox(tabs), R.id.tv_type_4g), R.id.tv_next);
        assertTrue(texts(screen).containsAll(Arrays.asList("RoamBox-B4G1", "RoamBox-B4G9")));
        tap(screen, "RoamBox-B4G9");
        until(() -> string(R.string.roam_box_bound_by_other).equals(toast()));
        assertFalse(dialog().isShowing()); // the user can pick another box

        screen = reach(tap(screen, "RoamBox-B4G1"), RoamBoxWirelessRelayActivity.class);
        // Picking the free box binds it on the server, and the box's owner matches that server
        // userid.
        assertEquals(String.valueOf(Start.server.box("B4G1").optLong("userid")), box.owner);
        Activity wifis = click(screen, R.id.layout_wifi_select);
        until(() -> texts(wifis).contains("Office-5G"));
        screen = click(tap(wifis, "Office-5G"), R.id.tv_next);
        type(screen, R.id.et_wifi_password, "office-pass");
        screen = reach(click(screen, R.id.textBtn), RoamBoxPhoneSettingActivity.class);
        assertEquals("wireless", box.config.wan_type);
        assertEquals("Office-5G", box.config.apcli_ssid);
        assertEquals("office-pass", box.config.apcli_password);

        // The number already held by B4G9 must bring up the bound dialog before the two free
        // numbers are saved.
        type(screen, R.id.et_phone_number, "13800000049");
        click(screen, R.id.tv_save_config);
        until(() -> dialogShows(string(R.string.roam_box_phone_bound)));
        type(screen, R.id.et_phone_number, "13800000041");
        type(screen, R.id.et_phone_number2, "13800000042");
        screen = reach(click(screen, R.id.tv_save_config), RoamBoxCompleteActivity.class);
        idle(7000);
        Activity list = reach(click(screen, R.id.tv_go_roam_box), RoamBoxActivity.class);
        until(() -> texts(list).containsAll(Arrays.asList("RoamBox-B4G1", "...0041/...0042", "Office-5G")));
    }

    @Test
    public void twoGBoxIsReachedOverItsWifiAndGivenAStaticAddress() throws Exception {
        RoamBox box = offTheInternetOn2gBox();
        Activity wired = openWiredMode();
        Activity screen = click(wired, R.id.layout_static_ip);
        assertEquals("10.0.0.2", text(screen, R.id.et_ip)); // as the box reported it
        // A last part of 256 fails the address check and a three-part gateway fails the gateway
        // check, and each toast names its field.
        type(screen, R.id.et_ip, "192.168.1.256");
        click(screen, R.id.tv_save_config);
        assertEquals(string(R.string.format_error, string(R.string.ip_address)), toast());
        type(screen, R.id.et_ip, "192.168.1.20");
        type(screen, R.id.et_gateway, "192.168.1");
        click(screen, R.id.tv_save_config);
        assertEquals(string(R.string.format_error, string(R.string.gateway)), toast());
        type(screen, R.id.et_gateway, "192.168.1.1");
        screen = reach(click(screen, R.id.tv_save_config), RoamBoxPhoneSettingActivity.class);
        assertEquals(Arrays.asList("static", "192.168.1.20", "192.168.1.1"), Arrays.asList(box.config.wan_proto, box.config.wan_ip, box.config.wan_gateway));

        type(screen, R.id.et_phone_number, "1380000");
        click(screen, R.id.tv_save_config);
        assertEquals(string(R.string.not_formatted_phone_num), toast());
        type(screen, R.id.et_phone_number, "13800000031");
        screen = reach(click(screen, R.id.tv_save_config), RoamBoxCompleteActivity.class);
        assertEquals("13800000031", box.config.phone);
        // Setup also gives the box its SIP user, checked here against sipUser.
        assertEquals("13900000001", box.sipUser);

        shadowOf(net).setActiveNetworkInfo(online); // the box now takes the phone to the Internet
        idle(7000);
        Activity list = reach(click(screen, R.id.tv_go_roam_box), RoamBoxActivity.class);
        // This box never starts SIP, so even with the phone back online the list shows it with the
        // network error.
        until(() -> texts(list).containsAll(Arrays.asList("RoamBox-C2G1", "13800000031", string(R.string.roam_box_network_error))));
    }

    @Test
    public void twoGWiredModeDialsPppoeOrTakesDhcp() throws Exception {
        RoamBox box = offTheInternetOn2gBox();
        Activity wired = openWiredMode();
        Activity screen = click(wired, R.id.layout_pppoe);
        type(screen, R.id.et_pppoe_user, "broadband-1");
        click(screen, R.id.tv_save_config);
        // A PPPoE user without a password is refused, with the toast naming the password field.
        assertEquals(string(R.string.format_error, string(R.string.pppoe_password)), toast());
        type(screen, R.id.et_pppoe_password, "dial-pass");
        Activity numbers = reach(click(screen, R.id.tv_save_config), RoamBoxPhoneSettingActivity.class);
        assertEquals(Arrays.asList("line", "pppoe", "broadband-1", "dial-pass"),
                Arrays.asList(box.config.wan_type, box.config.wan_proto, box.pppoeUser, box.pppoePassword));

        // Two backs from the number page must land on the same wired-mode instance, so the DHCP
        // choice is made there.
        assertEquals(wired, back(back(numbers)));
        reach(click(wired, R.id.layout_automatic_ip), RoamBoxPhoneSettingActivity.class);
        // DHCP keeps wan_type line and only changes the protocol.
        assertEquals(Arrays.asList("line", "dhcp"), Arrays.asList(box.config.wan_type, box.config.wan_proto));
    }

    /** A 2G box, bound to nobody, whose Wi-Fi the phone has joined; the box has no way out yet. */
    private RoamBox offTheInternetOn2gBox() throws Exception {
        tabs = logIn();
        RoamBox box = box("C2G1", 3, "", "");
        box.startHttp();
        box.joinWifi();
        net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before the active network is cleared, so the static test can put it back later.
        online = net.getActiveNetworkInfo();
        // With no active network, the app can reach the box only over the box's Wi-Fi.
        shadowOf(net).setActiveNetworkInfo(null);
        return box;
    }

    private Activity openWiredMode() throws Exception {
        Activity screen = click(openMyRoamBox(tabs), R.id.tv_type_2g);
        return reach(click(screen, R.id.tv_next), RoamBoxWiredModeActivity.class);
    }

    /** Another user's box holding this number. */
    private static void bindElsewhere(String devid, String phone) throws Exception {
        String other = Start.server.addUser("13900000099", "secret9");
        // Creates a second user and gives it a 4G box with this number directly on the server,
        // without any box answering.
        Start.server.addBox(other, new JSONObject().put("devid", devid).put("phone", phone).put("devtype", 4));
    }
}
