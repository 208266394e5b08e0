/*
 * Robolectric tests of dialling, incoming calls and ending calls through the tabs screen and
 * CallingActivity. Tests tap the dial pad by GridView position, let SipNetwork accept, hang up or
 * place calls, and advance the main looper's clock with ShadowLooper to let time pass inside a
 * call. Results are read from screen text, CommunicationDao records and what the app server
 * received. tearDown unregisters the peers so the next test starts with none.
 */
package com.obvavel.telephony.roamapp.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.CallingActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.CallConversation;
import com.obvavel.telephony.roamapp.db.model.CallRecord;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.view.CallFloatView;
import com.obvavel.telephony.roamapp.view.CallGuideDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.SipNetwork;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 1, 2 and 10: placing, taking and ending calls. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private static final String PEER = "13800138000";

    @After
    public void tearDown() {
        Ui.unregisterPeers();
    }

    private static void type(Activity tabs, String number) {
        GridView pad = (GridView) tabs.findViewById(R.id.gv_keyboard);
        for (char c : number.toCharArray()) {
            // Digits 1 to 9 sit at positions 0 to 8 and 0 at 10: "1398" taps 0, 2, 8 and 7.
            Ui.tapRow(pad, c == '0' ? 10 : c - '1');
        }
    }

    private static void dial(Activity tabs, String number) {
        type(tabs, number);
        // Only the call button is tapped; depending on lines and first-open state a dialog may
        // appear instead of a call screen.
        Ui.tap(tabs, R.id.iv_call);
    }

    private static Bitmap drawn(View view) {
        // The view must be laid out first, as a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String state(Activity calling) {
        return ((TextView) calling.findViewById(R.id.tv_state)).getText().toString();
    }

    /** Job 1: typed digits list the matching contacts; the empty log's text is not drawn over them. */
    @Test
    public void typedDigitsListMatchesOverTheEmptyLog() throws Exception {
        Activity tabs = Ui.tabs();
        Start.contacts.addContact("张三", "13980000001");
        Start.contacts.addContact("李四", "13980000002");
        type(tabs, "1398");
        ListView matches = Ui.inTab(tabs, "keyboard", R.id.lv_contacts);
        assertEquals(2, matches.getAdapter().getCount());
        View empty = Ui.inTab(tabs, "keyboard", R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Laid out, the frame is drawn with the empty text visible and again with it invisible;
        // equal bitmaps prove the matches list covers it.
        Start.layout(tabs);
        View frame = (View) matches.getParent();
        Bitmap seen = drawn(frame);
        empty.setVisibility(View.INVISIBLE);
        assertTrue(seen.sameAs(drawn(frame)));
    }

    /** Job 1: dial, watch the call, send DTMF, hang up; the call is logged and its quality reported. */
    @Test
    public void dialledCallIsShownLoggedAndReported() throws Exception {
        Activity tabs = Ui.tabs();
        Ui.Peer peer = Ui.peer(PEER, false);
        TextView input = (TextView) tabs.findViewById(R.id.et_number_input);
        GridView pad = (GridView) tabs.findViewById(R.id.gv_keyboard);
        // Positions 0 and 1 type 1 and 2; delete drops the last digit and a long press clears the
        // rest.
        Ui.tapRow(pad, 0);
        Ui.tapRow(pad, 1);
        Ui.tap(tabs, R.id.ivDelete);
        assertEquals("1", input.getText().toString());
        tabs.findViewById(R.id.ivDelete).performLongClick();
        assertEquals("", input.getText().toString());
        dial(tabs, PEER);
        Activity calling = Start.follow(tabs);
        assertTrue(calling instanceof CallingActivity);
        assertEquals(PEER, ((TextView) calling.findViewById(R.id.tv_number)).getText().toString());
        // The call rings until the peer accepts it.
        assertEquals(calling.getString(R.string.ringing), state(calling));

        SipNetwork.accept(peer.calls.get(0));
        // 65 seconds of looper time become the call's duration, checked later as the record's 65.
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertEquals(calling.getString(R.string.in_call), state(calling));
        // The timer ticks once a second: it shows 01:04 or 01:05.
        assertTrue(((TextView) calling.findViewById(R.id.call_timer)).getText().toString().startsWith("01:0"));

        Ui.tap(calling, R.id.tv_keypad);
        GridView keypad = (GridView) calling.findViewById(R.id.layout_keypad).findViewById(R.id.gv_keyboard);
        Ui.tapRow(keypad, 0);
        // Position 11 types #, so the peer receives the DTMF string 1#.
        Ui.tapRow(keypad, 11);
        assertEquals("1#", peer.calls.get(0).getDtmfs());
        Ui.tap(calling.findViewById(R.id.layout_keypad).findViewById(R.id.iv_clear));
        assertEquals("", ((TextView) calling.findViewById(R.id.layout_keypad).findViewById(R.id.et_number_input)).getText().toString());

        // Hanging up shows the ended state first; the screen finishes only after two more seconds
        // of looper time.
        Ui.tap(calling, R.id.tv_hang_up);
        assertEquals(calling.getString(R.string.call_ended), state(calling));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(calling.isFinishing());

        ListView log = (ListView) tabs.findViewById(R.id.lv_call_log);
        assertEquals(1, log.getAdapter().getCount());
        CallConversation row = (CallConversation) log.getAdapter().getItem(0);
        assertEquals(PEER, row.getPhone());
        assertTrue(row.isDirection());
        CallRecord record = CommunicationDao.getInstance().getCallRecords(PEER, false).get(0);
        assertEquals(65, record.getDuration());
        // Call statistics reach the server asynchronously; their call_id must equal the local
        // record's.
        Start.waitFor(() -> !Start.server.callStats().isEmpty());
        JSONObject stats = Start.server.callStats().get(0);
        assertEquals(record.getCallId(), stats.getString("call_id"));
        assertEquals(SessionManager.getInstance().getUserId(), stats.getString("userid"));
        assertTrue(stats.getLong("sent_packets") > 0);
    }

    /** Job 1: with a bound box the user has two lines and picks the one to call from. */
    @Test
    public void withTwoLinesTheUserPicksTheLine() throws Exception {
        Activity tabs = Ui.tabsWithBox("13700000002");
        Ui.Peer peer = Ui.peer(PEER, true);

        dial(tabs, PEER);
        Dialog sheet = Ui.dialog();
        List<String> lines = Start.visibleTexts(sheet.getWindow().getDecorView());
        assertTrue(lines.contains(Ui.ME) && lines.contains("13700000002"));
        // Child 1 of the sheet is the second line, so the call goes out from the box number.
        View second = ((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(1);
        Ui.tap(second);
        assertEquals("13700000002", peer.calls.get(0).getCallLog().getFrom().getUserName());
        assertTrue(Start.follow(tabs) instanceof CallingActivity);
    }

    /** Job 2: an incoming call rings the call screen and is answered there. */
    @Test
    public void incomingCallIsAnswered() throws Exception {
        Activity tabs = Ui.tabs();
        // A call from the peer to the user's line starts the call screen by itself; follow opens
        // it.
        LinphoneCall call = SipNetwork.call(Ui.from(PEER), Ui.toLine(Ui.ME));
        Activity calling = Start.follow(tabs);
        assertEquals(calling.getString(R.string.incoming_call), state(calling));
        assertEquals(View.VISIBLE, calling.findViewById(R.id.layout_incoming).getVisibility());

        Ui.tap(calling, R.id.tv_answer);
        assertEquals(calling.getString(R.string.in_call), state(calling));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        SipNetwork.hangUp(call);
        Ui.idle();
        CallRecord record = CommunicationDao.getInstance().getCallRecords(PEER, false).get(0);
        // An answered incoming call is stored with direction false, status 0 and the user's own
        // number.
        assertFalse(record.isDirection());
        assertEquals(0, record.getStatus());
        assertEquals(Ui.ME, record.getSelfPhone());
    }

    /** Job 2: decline (status 3), or decline with a quick reply that goes to the caller as a message. */
    @Test
    public void incomingCallIsDeclinedOrRepliedTo() throws Exception {
        Activity tabs = Ui.tabs();
        Ui.Peer peer = Ui.peer(PEER, false);
        SipNetwork.call(Ui.from(PEER), Ui.toLine(Ui.ME));
        Ui.tap(Start.follow(tabs), R.id.tv_decline);
        // Declining stores status 3.
        assertEquals(3, CommunicationDao.getInstance().getCallRecords(PEER, false).get(0).getStatus());

        SipNetwork.call(Ui.from(PEER), Ui.toLine(Ui.ME));
        Activity calling = Start.follow(tabs);
        // Quick reply declines and sends the chosen text: the peer receives it, it is stored as a
        // message, and this second call adds a second record.
        Ui.tap(calling, R.id.tv_quick_reply);
        Ui.tapIn(Ui.dialog(), R.id.tv_calllater);
        assertEquals(2, CommunicationDao.getInstance().getCallRecords(PEER, false).size());
        assertEquals(calling.getString(R.string.quick_call_later), peer.texts.get(0));
        assertEquals(calling.getString(R.string.quick_call_later),
                CommunicationDao.getInstance().getMessageRecords(PEER, 0, 0).get(0).getMessage());
    }

    /** Job 2: a call the user leaves ringing is missed: red in the log and counted on the badge. */
    @Test
    public void unansweredCallIsMissed() throws Exception {
        Activity tabs = Ui.tabs();
        // Starting on the message tab lets the missed-call badge show; switching to the keyboard
        // tab hides it.
        Ui.tap(tabs, R.id.layout_message);
        LinphoneCall call = SipNetwork.call(Ui.from(PEER), Ui.toLine(Ui.ME));
        Activity calling = Start.follow(tabs);
        SipNetwork.hangUp(call);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(calling.isFinishing());
        TextView badge = (TextView) tabs.findViewById(R.id.tv_miss_call_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        Start.layout(tabs);
        View tabBar = tabs.findViewById(R.id.layout_bottom_tab);
        // Bottom edges in window coordinates: the badge must not reach below the tab bar.
        assertTrue(Start.bottom(badge) <= Start.bottom(tabBar));

        Ui.tap(tabs, R.id.layout_keyboard);
        assertEquals(View.GONE, badge.getVisibility());
        ListView log = (ListView) tabs.findViewById(R.id.lv_call_log);
        Start.layout(tabs);
        assertTrue(log.getHeight() > 0); // call-log rows above the pad, and the pad whole above the tab bar
        // The call button's bottom must be at or above the tab bar's top, its bottom minus its
        // height.
        assertTrue(Start.bottom(tabs.findViewById(R.id.iv_call)) <= Start.bottom(tabBar) - tabBar.getHeight());
        TextView name = (TextView) Ui.row(log, 0).findViewById(R.id.tv_user);
        assertEquals(PEER, name.getText().toString());
        // The missed row's name must use exactly the colour 0xfff92a15, and its record, read
        // through the true flag, has status 2.
        assertEquals(0xfff92a15, name.getCurrentTextColor());
        assertEquals(2, CommunicationDao.getInstance().getCallRecords(PEER, true).get(0).getStatus());
    }

    /** Job 10: the first call shows the call guide once; the floating call view leads back to the call. */
    @Test
    public void firstCallShowsGuideAndFloatViewReturnsToCall() throws Exception {
        Activity tabs = Ui.tabs();
        // Setting first open makes the first dial show the guide instead of calling.
        AppPreferences.setFirstOpen(tabs, true);
        Ui.peer(PEER, true);
        dial(tabs, PEER);
        Dialog guide = Ui.dialog();
        assertTrue(guide instanceof CallGuideDialog);
        assertFalse(LinphoneManager.getLc().isIncall());
        Ui.tapIn(guide, R.id.iv_call_guide_next);
        Ui.tapIn(guide, R.id.iv_statusbar_guide_left);
        Ui.tapIn(guide, R.id.iv_statusbar_guide_right);
        // After the three guide taps, two seconds of looper time let the guide close and the call
        // screen start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(guide.isShowing());
        assertTrue(Start.follow(tabs) instanceof CallingActivity);
        LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());
        Ui.idle();

        Ui.tap(tabs, R.id.iv_call);
        // Ui.dialog still returns the same guide, so the second dial made no new dialog.
        assertSame(guide, Ui.dialog());
        // Queued starts are cleared so the only one read afterwards comes from tapping the float
        // view, which resuming the tabs adds as the content view's last child.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        ViewGroup content = (ViewGroup) tabs.findViewById(android.R.id.content);
        View floatView = content.getChildAt(content.getChildCount() - 1);
        assertTrue(floatView instanceof CallFloatView);
        Ui.tap(floatView);
        assertEquals(CallingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
