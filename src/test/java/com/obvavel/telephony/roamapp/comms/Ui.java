/*
 * Helpers for the comms tests that drive the app under Robolectric. They log in to reach the tabs,
 * register peers in SipNetwork, place incoming and outgoing calls, and tap views, list rows and
 * dialogs. Every tap runs the main looper afterwards, so posted work has finished before the test
 * checks anything. The static peers list is shared state: peer adds each number it registers, and
 * unregisterPeers must run between tests to unregister and clear them. Both call helpers end in
 * ended, which drops the call screens the call started.
 */
package com.obvavel.telephony.roamapp.comms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.util.AppPreferences;

import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.SipNetwork;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the comms tests share: the user's tabs, SIP peers, and taps on rows and dialogs. */
final class Ui {

    /**
     * The user's number is also their line, so toLine(ME) addresses calls to the user; both login
     * helpers use it with the same password.
     */
    static final String ME = "13900000001";
    /**
     * It is static, so it outlives a test; only unregisterPeers empties it.
     */
    static final List<String> peers = new ArrayList<>();

    private Ui() {
    }

    /** Logs in as ME; the call guide and the permission dialog are already seen. */
    static Activity tabs() throws Exception {
        // Start.logIn does the login; seen then marks the guide as seen and dismisses any dialog
        // still on top.
        return seen(Start.logIn(ME, "secret1"));
    }

    /**
     * Logs in as ME, whose bound box gives the second line boxPhone. The box is on the server before
     * the login, as the app asks for the boxes more than once and the last answer wins.
     */
    static Activity tabsWithBox(String boxPhone) throws Exception {
        // The server has to hold both the user and the box before the app starts, so the first box
        // list the app gets already contains the box.
        Start.startHosts();
        String userId = Start.server.addUser(ME, "secret1");
        // phone2 is empty, so the box's record carries only the one number the test expects as the
        // second line.
        Start.server.addBox(userId, new JSONObject().put("devid", "B1").put("phone", boxPhone).put("phone2", "")
                .put("domain", Start.server.sipDomain).put("devtype", 4));
        Activity login = Start.launch();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(ME);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // This waits until the login screen has started the next activity; Start.follow then
        // builds that activity.
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity tabs = seen(Start.follow(login));
        // Two cards means the box's line has joined the user's own line; a check made earlier
        // could still see the count from an earlier box list.
        Start.waitFor(() -> LinphoneActivity.instance().getCardCount() == 2);
        return tabs;
    }

    private static Activity seen(Activity tabs) {
        // Clearing the first-open flag treats the call guide as seen; the dialog dismissed next is
        // whichever one was shown last, if any.
        AppPreferences.setFirstOpen(tabs, false);
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != null) {
            shown.dismiss();
        }
        idle();
        return tabs;
    }

    static void idle() {
        // This runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A SIP peer: keeps the texts and calls it gets; answers calls when answer is set. */
    static class Peer implements SipNetwork.Peer {
        final List<String> texts = new ArrayList<>();
        final List<LinphoneCall> calls = new ArrayList<>();
        boolean answer;

        @Override
        public void onMessage(String from, String to, String text) {
            texts.add(text);
        }

        @Override
        public void onCall(LinphoneCall call) {
            calls.add(call);
            if (answer) {
                // When answer is false the call is only recorded and keeps ringing until the
                // caller acts.
                SipNetwork.accept(call);
            }
        }
    }

    /**
     * The number is listed before it is registered; a number registered twice appears twice in
     * peers and is unregistered twice.
     */
    static Peer peer(String number, boolean answer) {
        Peer peer = new Peer();
        peer.answer = answer;
        peers.add(number);
        SipNetwork.register(number, peer);
        return peer;
    }

    static void unregisterPeers() {
        for (String number : peers) {
            SipNetwork.unregister(number);
        }
        peers.clear();
    }

    /** The peer's URI and the URI of the user's line, as the SIP server routes them. */
    static String from(String number) {
        // The domain is read from the app's stored preferences, so it matches the one the app got
        // at login. For example, number 100 gives "sip:100@" followed by that domain.
        return "sip:" + number + "@" + AppPreferences.getSipDomain(RuntimeEnvironment.getApplication());
    }

    static String toLine(String line) {
        // Calls to a line go to the autodispatch user, with the line in the to parameter;
        // toLine("5") gives "sip:autodispatch@<domain>;to=5".
        return "sip:autodispatch@" + AppPreferences.getSipDomain(RuntimeEnvironment.getApplication()) + ";to=" + line;
    }

    /** number calls the user's line and hangs up after seconds (0: while it rings, so it is missed). */
    static void incoming(String number, int seconds) throws InterruptedException {
        LinphoneCall call = SipNetwork.call(from(number), toLine(ME));
        // Idling lets the app see the incoming call ringing before the test decides its fate.
        idle();
        // With seconds 3, the user accepts and the looper clock moves 3 s, so the call lasts 3 s.
        // With 0 the accept is skipped.
        if (seconds > 0) {
            LinphoneManager.getLc().acceptCall(call);
            ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        }
        // The caller hangs up in both cases, so the app records the end of the call either way.
        SipNetwork.hangUp(call);
        ended();
    }

    /** The user calls number (over the first line), which answers, and hangs up after seconds. */
    static void outgoing(Activity tabs, String number, int seconds) throws InterruptedException {
        // This peer answers at once, so the call connects without any step by the test.
        peer(number, true);
        LinphoneActivity.instance().startCall(tabs, number, null);
        // If startCall did not place the call directly, it showed a line picker. Tapping the first
        // child of its content picks the first line.
        if (!LinphoneManager.getLc().isIncall()) {
            tap(((ViewGroup) dialog().findViewById(R.id.lLayout_content)).getChildAt(0));
        }
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // The user's side ends whatever call the core holds as current.
        LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());
        ended();
    }

    /** After a call: the call screens it opened are dropped; the next call gets a later time. */
    private static void ended() throws InterruptedException {
        idle();
        // This discards the call screens the call started, so later checks of started activities
        // don't see them.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Thread.sleep(5);
    }

    /** The view of row i (after the header rows) as the list shows it. */
    static View row(ListView list, int i) {
        // Passing a null convertView builds a fresh view from the adapter's current data. The
        // header count shifts the position: with one header, row 0 is adapter position 1.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static void tapRow(AdapterView<?> list, int position) {
        // Unlike row, position here is the raw adapter position, headers included.
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
        idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Opens the screen that caller started for a result. */
    static Activity open(Activity caller) throws ClassNotFoundException {
        // Reading the next started-for-result record consumes it, so a second call opens the
        // screen started after it.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        Class<?> type = Class.forName(started.getComponent().getClassName());
        // The screen is built with the started intent so it sees the caller's extras; setup takes
        // it through create, start and resume.
        Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class), started).setup().get();
        idle();
        return screen;
    }

    /** Hands the result of the closed screen back to the one that opened it. */
    static void giveResult(Activity caller, Activity closed) {
        // The closed screen's own intent identifies which request of the caller the result
        // answers.
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        idle();
    }

    /** A view of one tab ("message", "contacts", "keyboard", "my"): some ids occur in several tabs. */
    @SuppressWarnings("unchecked")
    static <T extends View> T inTab(Activity tabs, String tag, int id) {
        // The fragment is looked up by tag, so this works only for a tab whose fragment has been
        // added. The cast is unchecked, so a wrong T fails where the caller uses the view.
        return (T) ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    static Dialog dialog() {
        // The latest dialog may already have been dismissed; callers get it either way.
        return ShadowDialog.getLatestDialog();
    }

    static void tapIn(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }
}
