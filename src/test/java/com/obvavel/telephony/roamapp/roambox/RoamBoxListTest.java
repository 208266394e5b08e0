/*
 * Checks the my-RoamBox list under Robolectric: the text each bound box shows depending on whether
 * it answers, unbinding down to the type picker, and the reboot, mobile-data and reset actions
 * over Bluetooth or, failing that, SIP. It also checks the status bar that follows the chosen box
 * across screens. Each test logs in, binds simulated boxes, opens the list and waits on shown text
 * before acting, because the boxes answer asynchronously.
 */
package com.obvavel.telephony.roamapp.roambox;

import static com.obvavel.telephony.roamapp.roambox.BoxSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.RoamBoxActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxSelectTypeActivity;
import com.obvavel.telephony.roamapp.hosts.RoamBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.SipNetwork;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** "My RoamBox": the bound boxes and their state, the box actions, and the status bar. */
@RunWith(RobolectricTestRunner.class)
public class RoamBoxListTest {

    @After
    public void stop() {
        // Stops the boxes started in each test so none keeps answering into the next.
        stopBoxes();
    }

    @Test
    public void listShowsEachBoundBoxAsItAnswersAndUnbindsThem() throws Exception {
        Activity tabs = logIn();
        RoamBox fourG = bind(box("A4G1", 4, "13800000011", "13800000012"));
        // sim_status2 set to 1 must show the no-SIM2 text, joined to SIM1 by a full-width
        // semicolon in the assert below.
        fourG.config.sim_status2 = 1;
        fourG.startSip();
        // The 2G box is bound but never started, so it shows the network error while its number is
        // still listed.
        bind(box("A2G1", 3, "13800000021", ""));
        Activity list = openMyRoamBox(tabs);
        until(() -> texts(list).contains(string(R.string.roam_box_network_error))); // the 2G box does not answer
        assertTrue(texts(list).containsAll(Arrays.asList("RoamBox-A4G1", "...0011/...0012", string(R.string.roam_box_status_data),
                string(R.string.roam_box_sim1) + "；" + string(R.string.roam_box_no_sim2_new), "RoamBox-A2G1", "13800000021")));
        // lines() must hold every bound number, whether or not its box answers.
        assertTrue(lines().containsAll(Arrays.asList("13800000011", "13800000012", "13800000021")));

        click(list, R.id.iv_add);
        tapPopup(R.id.tv_unbind);
        tapDialog(R.id.btn_dialog_sure);
        // This first unbind removes the 4G box, and the 2G box must remain.
        until(() -> !texts(list).contains("RoamBox-A4G1"));
        // The server's userid for the box drops to 0, and its number leaves the phone's lines.
        assertEquals(0, Start.server.box("A4G1").optLong("userid"));
        assertFalse(lines().contains("13800000011"));
        assertTrue(texts(list).contains("RoamBox-A2G1"));

        click(list, R.id.iv_add);
        tapPopup(R.id.tv_unbind);
        tapDialog(R.id.btn_dialog_sure);
        // With no box left, the list gives way to the type picker.
        reach(list, RoamBoxSelectTypeActivity.class);
    }

    @Test
    public void fourGBoxIsRestartedSwitchedToSim2AndResetOverBluetooth() throws Exception {
        Activity tabs = logIn();
        RoamBox box = bind(box("A4G2", 4, "13800000013", "13800000014"));
        box.startSip();
        box.startBle();
        Activity list = openMyRoamBox(tabs);
        until(() -> texts(list).containsAll(Arrays.asList(string(R.string.roam_box_status_data),
                string(R.string.roam_box_sim1) + "；" + string(R.string.roam_box_sim2)))); // the box has answered the status query
        SipNetwork.unregister(box.name()); // from here on the box answers by Bluetooth only

        tap(list, R.string.reboot);
        tapDialog(R.id.btn_dialog_sure);
        until(() -> string(R.string.roam_box_rebooting).equals(toast()));
        // A single confirmed reboot must reach the box exactly once over Bluetooth.
        assertEquals(1, box.reboots);

        tap(list, R.string.mobile_data);
        ((NumberPicker) dialog().findViewById(R.id.wp_selectsimroclose)).setValue(0);
        tapDialog(R.id.btn_done);
        assertTrue(dialogShows("无法关闭移动数据")); // the box is online by mobile data
        tapDialog(R.id.btn_right);
        tap(list, R.string.mobile_data);
        ((NumberPicker) dialog().findViewById(R.id.wp_selectsimroclose)).setValue(2);
        tapDialog(R.id.btn_done);
        // The data line's operator text changes once the box has switched.
        until(() -> "中国联通".equals(text(list, R.id.tv_mobile12)));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(box.config.dataEnabled, box.config.data_slotid));

        tap(list, R.string.reset);
        tapDialog(R.id.btn_dialog_sure);
        // Reset unbinds the box on the server, clears its phone and sends the list back to the
        // type picker with a success toast.
        reach(list, RoamBoxSelectTypeActivity.class);
        assertEquals(string(R.string.roam_box_reset_success), toast());
        assertEquals(0, Start.server.box("A4G2").optLong("userid"));
        assertEquals("", box.config.phone);
    }

    @Test
    public void boxOutOfBluetoothReachIsRestartedOverSipOnItsSecondNumber() throws Exception {
        Activity tabs = logIn();
        // SIM1 is empty and only SIM2 holds a number, so the SIP fallback can reach the box only
        // through its second number.
        RoamBox box = bind(box("A4G3", 4, "", "13800000016"));
        box.startSip();
        Activity list = openMyRoamBox(tabs);
        until(() -> texts(list).contains(string(R.string.roam_box_status_data)));
        tap(list, R.string.reboot);
        tapDialog(R.id.btn_dialog_sure);
        until(() -> box.reboots == 1); // after the Bluetooth connect times out
    }

    @Test
    public void statusBarShowsTheChosenBoxAndLeadsToIt() throws Exception {
        Activity tabs = logIn();
        until(() -> tabs.findViewById(R.id.tv_roma_no_roma).isShown());
        // With no box bound, the tabs show the no-box entry, which opens the type picker; going
        // back returns to the tabs.
        back(reach(click(tabs, R.id.tv_roma_no_roma), RoamBoxSelectTypeActivity.class));

        RoamBox wireless = box("S4G1", 4, "13800000051", "13800000052");
        // The first box is relayed over Wi-Fi with SIM2 missing, and the second is a single-SIM
        // box on data with its own operator text.
        wireless.config.wan_type = "wireless";
        wireless.config.apcli_ssid = "Home-WiFi";
        wireless.config.sim_status2 = 1;
        bind(wireless);
        RoamBox mobile = bind(box("S4G2", 4, "13800000053", ""));
        mobile.config.dualsim = false;
        mobile.config.operator = "中国电信";
        wireless.startSip();
        mobile.startSip();
        Activity list = openMyRoamBox(tabs);
        // The status bar starts on the Wi-Fi box, showing SIM2 missing and the Wi-Fi icon.
        until(() -> string(R.string.roam_box_no_sim2).equals(text(list, R.id.tv_roma_sim2)) && list.findViewById(R.id.ic_roma_net_wifi).isShown());
        assertEquals("中国移动", text(list, R.id.tv_roma_sim1));
        assertTrue(texts(list).containsAll(Arrays.asList(string(R.string.roam_box_status_wifi), "Home-WiFi"))); // the box's card

        // Turns on the second card's status-bar switch, choosing the single-SIM box.
        all(list.getWindow().getDecorView(), R.id.switch_statusbar).get(1).performClick();
        until(() -> "中国电信".equals(text(list, R.id.tv_roma_sim))); // on the status bar's next look (up to 10 s)
        TextView clock = list.findViewById(R.id.tv_cur_time);
        Activity about = click(back(list), R.id.tv_about);
        // Blanking the old clock after leaving its screen means any later tick would refill it, so
        // the text still being empty after two seconds shows the timer stopped.
        clock.setText("");
        idle(2000);
        assertEquals("", clock.getText().toString()); // the closed screen's clock stopped
        // The about screen's status bar must show the chosen box: its operator, data icon and no
        // Wi-Fi icon. Its single-SIM row leads back to the list.
        assertEquals("中国电信", text(about, R.id.tv_roma_sim));
        assertTrue(about.findViewById(R.id.ic_roma_net_mobiledata).isShown());
        assertFalse(about.findViewById(R.id.ic_roma_net_wifi).isShown());
        reach(click(about, R.id.ll_roma_single_sim), RoamBoxActivity.class);
    }
}
