/*
 * Steps shared by the RoamBox tests. Static state links them: the boxes made by box (stopped by
 * stopBoxes), the tabs from logIn, and the screens stack that follow keeps. Steps that change the
 * screen end in follow, which runs the looper and plays the system's part for started and finished
 * activities. until advances the app's clock in 100 ms steps until a condition holds. logIn must
 * come first, because it resets the stack and the tabs that follow returns when the stack is
 * empty.
 */
package com.obvavel.telephony.roamapp.roambox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.RoamBoxActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.ble.BluetoothLeClient;
import com.obvavel.telephony.roamapp.hosts.RoamBox;
import com.obvavel.telephony.roamapp.receiver.BluetoothReceiver;
import com.obvavel.telephony.roamapp.util.SipUris;
import com.obvavel.telephony.roamapp.util.WifiHelper;
import com.will.net.callback.ResultCallback;

import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The user's steps through the RoamBox screens, against RoamBox stand-ins known to the app server. */
final class BoxSteps {

    /**
     * Only box adds to this list, so stopBoxes stops exactly the boxes a test made.
     */
    private static final List<RoamBox> boxes = new ArrayList<>();
    /** The screens opened since the log-in, bottom to top, as the system's task keeps them. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The tabs are never on the screens stack; follow returns them once the stack is empty.
     */
    private static Activity tabs;

    private BoxSteps() {
    }

    /**
     * Unlike the JDK's boolean suppliers, a Check may throw checked exceptions.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Logs in on the launcher and returns the tabs once the login's box lists are in, so that no
     * list from before a bind comes later; the reachability check pings this machine.
     */
    static Activity logIn() throws Exception {
        WifiHelper.pingHost = "127.0.0.1";
        // Clearing the stack keeps screens from an earlier test out of follow.
        screens.clear();
        tabs = Start.logIn("13900000001", "secret1");
        Start.settle();
        return tabs;
    }

    /** A box of this type (4 or 3) with these numbers; the app server's record of it follows its settings. */
    static RoamBox box(String devid, int type, String phone, String phone2) {
        RoamBox box = new RoamBox(devid, type);
        box.config.phone = phone;
        box.config.phone2 = phone2;
        box.server = Start.server;
        // Recording the box here is what lets stopBoxes reach it.
        boxes.add(box);
        return box;
    }

    /** Binds the box to the logged-in user on the app server. */
    static RoamBox bind(RoamBox box) throws Exception {
        Start.server.addBox(SessionManager.getInstance().getUserId(), new JSONObject().put("devid", box.config.devid)
                .put("domain", Start.server.sipDomain).put("transport", Start.server.sipTransport));
        // report runs only once the server record with the box's devid, domain and transport
        // exists.
        box.report();
        return box;
    }

    /** Connects the phone to the box over Bluetooth, as a command does; returns the box as the phone's scan saw it. */
    static BluetoothDevice connect(String devid) throws Exception {
        // One-element arrays let the callbacks below hand values back to this method.
        BluetoothDevice[] found = new BluetoothDevice[1];
        new BluetoothReceiver(RuntimeEnvironment.getApplication(), device -> found[0] = device).register();
        boolean[] connected = {false};
        // Failure is ignored, so a connection that never succeeds shows up as until timing out.
        BLEClientManager.getInstance().connectDevice(devid, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                connected[0] = true;
            }

            @Override
            public void onFailure(Map<String, ?> errors) {
            }
        });
        until(() -> connected[0]);
        // This is the last device the receiver reported. It is null if the scan reported none.
        return found[0];
    }

    /** The box notifies text on a characteristic in pieces of the agreed MTU less 3, as the GATT client hands them on. */
    static void fromBox(BluetoothDevice box, UUID characteristic, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        // The MTU stored for this device name must already exist. An MTU of 23 gives pieces of 20,
        // so a 45-byte text goes out as 20, 20 and 5 bytes.
        int piece = BluetoothLeClient.mtuSizes.get(box.getName()) - 3;
        for (int i = 0; i < bytes.length; i += piece) {
            fromBox(box, characteristic, Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + piece)));
        }
    }

    static void fromBox(BluetoothDevice box, UUID uuid, byte[] value) {
        // A fresh characteristic carries only the uuid and the value, and goes straight to the
        // manager as a notification would.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value);
        BLEClientManager.getInstance().onCharacteristicData(box, characteristic);
    }

    static void stopBoxes() {
        for (RoamBox box : boxes) {
            box.stop();
        }
        boxes.clear();
    }

    /** Mine tab, then "my RoamBox"; returns the screen that opens once the list is loaded. */
    static Activity openMyRoamBox(Activity tabs) throws Exception {
        click(tabs, R.id.layout_my);
        Activity screen = click(tabs, R.id.tv_my_roam); // the list loads on a thread of its own
        // The wait ends as soon as the screen is not a RoamBoxActivity, another screen has been
        // started, or a row starting with "RoamBox-" is shown.
        until(() -> !(screen instanceof RoamBoxActivity) || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || texts(screen).stream().anyMatch(text -> text.startsWith("RoamBox-")));
        return follow();
    }

    /** Runs the app, following the screens it opens, until it shows a screen of this type. */
    static <T extends Activity> T reach(Activity screen, Class<T> type) throws Exception {
        Activity[] shown = {screen};
        // Each check calls follow, so the looper runs and the stack is brought up to date on every
        // step.
        until(() -> type.isInstance(shown[0] = follow()));
        return type.cast(shown[0]);
    }

    /**
     * Runs the main looper and does what the system does with the screens: opens each started one
     * over the top one (which pauses and stops), destroys finished ones (the top one hands its
     * result to the one below, which comes back). Returns the top screen.
     */
    static Activity follow() throws Exception {
        while (true) {
            // This runs the tasks already due, without moving the clock.
            idle(0);
            // Reading the next started intent consumes it, so each started screen is opened only
            // once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            if (next != null) {
                if (top != null) {
                    top.pause().stop();
                }
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup takes the new screen to resumed. The loop continues so any further started
                // screens open before finished ones are handled.
                screens.add(Robolectric.buildActivity(type, next).setup());
                continue;
            }
            boolean topClosed = false;
            // The loop walks a copy of the list because finished screens are removed from it as it
            // goes.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    // Only the top screen needs pausing and stopping; a screen lower down was
                    // already stopped when one opened over it.
                    if (screen == top) {
                        top.pause().stop();
                        topClosed = true;
                    }
                    screen.destroy();
                    screens.remove(screen);
                }
            }
            // The loop returns when the top screen is still open or nothing is left. An empty
            // stack means the tabs are on top.
            if (!topClosed || screens.isEmpty()) {
                return screens.isEmpty() ? tabs : screens.get(screens.size() - 1).get();
            }
            Activity below = screens.get(screens.size() - 1).get();
            // A result is handed down only when the closed screen set a result intent.
            if (shadowOf(top.get()).getResultIntent() != null) {
                shadowOf(below).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            }
            // The screen below restarts and resumes. The loop then runs again, because that screen
            // may start or finish others.
            screens.get(screens.size() - 1).restart().resume();
        }
    }

    /** The back key; returns the screen below. */
    static Activity back(Activity screen) throws Exception {
        screen.onBackPressed();
        return follow();
    }

    static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return follow();
    }

    /** Taps the view showing text, as a finger would: its own listener, its row's, or its list item. */
    static Activity tap(Activity screen, String text) throws Exception {
        tap(screen.getWindow().getDecorView(), text);
        return follow();
    }

    /** Taps the view showing this string resource. */
    static Activity tap(Activity screen, int textId) throws Exception {
        return tap(screen, string(textId));
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + Start.visibleTexts(root));
        }
        // The walk goes up from the matched view and stops below the root, whose parent is not a
        // View.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            // The nearest ancestor with a click listener wins, so text inside a clickable row
            // clicks that row.
            if (child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            // A direct child of an AdapterView is tapped as a list item, at the position the list
            // reports for it.
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // The root was reached without finding a listener or a list.
        throw new AssertionError(text + " cannot be tapped");
    }

    private static View find(View view, String text) {
        // A view that is not visible hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the full text matches: "RoamBox-F4G2" is not found by searching for "F4G2".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, so the first match on screen wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps this item of the popup on top; returns the screen shown then. */
    static Activity tapPopup(int id) throws Exception {
        // This uses the latest popup, even if it has already been dismissed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        return follow();
    }

    /** Taps a button of the dialog on top. */
    static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Only the looper runs here, not follow, so screens started by the button stay pending
        // until the next follow.
        idle(0);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the dialog on top shows this text. */
    static boolean dialogShows(String text) {
        Dialog dialog = dialog();
        // isShowing is checked because the latest dialog may already be closed.
        return dialog != null && dialog.isShowing() && Start.visibleTexts(dialog.getWindow().getDecorView()).contains(text);
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The views with this id, in screen order (one per page of a pager). */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        // The search lists a parent before its children and visits children in order, so pages of
        // a pager come out in page order.
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The SIP accounts the phone has registered: its lines. */
    static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (LinphoneProxyConfig config : LinphoneManager.getLc().getProxyConfigList()) {
            // Each registered proxy config's identity is reduced to its SIP user part, one line
            // per config.
            lines.add(SipUris.extractSipUser(config.getIdentity()));
        }
        return lines;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> texts(Activity screen) {
        return Start.visibleTexts(screen.getWindow().getDecorView());
    }

    /** Runs the app (its clock 100 ms a step, for up to 30 s of real time) until the condition holds. */
    static void until(Check condition) throws Exception {
        // The condition is checked first, so one that already holds returns at once. Each step
        // moves the app's clock 100 ms, then sleeps 10 ms of real time so the BLE and audio
        // threads can run.
        for (long end = System.currentTimeMillis() + 30000; !condition.holds() && System.currentTimeMillis() < end; ) {
            idle(100);
            Thread.sleep(10);
        }
        // A last check after the loop lets a condition that became true at the deadline still
        // pass.
        if (!condition.holds()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets the app's clock run on (its delays and timeouts) and the main looper work. */
    static void idle(long millis) {
        // Advancing the looper clock by millis runs every task due within that time. With 0, only
        // the tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
