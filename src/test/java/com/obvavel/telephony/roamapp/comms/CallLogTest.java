/*
 * Robolectric tests of the call log tab, a number's call details and the recordings list. Each
 * test logs in through Ui, makes calls with Ui.outgoing, Ui.incoming or SipNetwork, then checks
 * rows by view id, the local CommunicationDao and what the app server holds. Detail and settings
 * screens are reached by tapping and passing the current screen to Start.follow. tearDown
 * unregisters peers and resets ShadowMediaPlayer's static listener and provider so they do not
 * carry into the next test.
 */
package com.obvavel.telephony.roamapp.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.CallDetailActivity;
import com.obvavel.telephony.roamapp.activity.ChatActivity;
import com.obvavel.telephony.roamapp.activity.RecordFileListActivity;
import com.obvavel.telephony.roamapp.activity.SettingActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.CallConversation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.SipNetwork;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs 3, 4 and 5: the call log, a number's call details, and the call recordings. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /**
     * FRIEND is added as a contact in some tests so it shows by name; STRANGER never is, so it
     * shows its number and an area looked up over HTTP.
     */
    private static final String FRIEND = "13800138001";
    private static final String STRANGER = "13907550000";

    @After
    public void tearDown() {
        Ui.unregisterPeers();
        ShadowMediaPlayer.resetStaticState();
    }

    private static ListView log(Activity tabs) {
        return (ListView) tabs.findViewById(R.id.lv_call_log);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the details of the call-log row at position. */
    private static Activity details(Activity tabs, int position) throws Exception {
        // Tapping the row's layout_details starts the detail screen; follow opens it and returns
        // it.
        Ui.tap(Ui.row(log(tabs), position).findViewById(R.id.layout_details));
        return Start.follow(tabs);
    }

    /** Job 3: newest first with names or areas; missed filter; delete in edit mode; open details. */
    @Test
    public void callLogListsFiltersDeletesAndOpensDetails() throws Exception {
        Activity tabs = Ui.tabs();
        Start.contacts.addContact("张三", FRIEND);
        Ui.outgoing(tabs, FRIEND, 10);
        Ui.incoming(STRANGER, 0);
        ListView log = log(tabs);
        // Two calls give two rows; the incoming one is newer, so it is row 0.
        assertEquals(2, log.getAdapter().getCount());
        // The area arrives asynchronously from the area server, so the test waits until row 0
        // shows it before reading the rows.
        Start.waitFor(() -> "广东深圳 移动".equals(text(Ui.row(log, 0), R.id.tv_area)));
        View stranger = Ui.row(log, 0);
        assertEquals(STRANGER, text(stranger, R.id.tv_user));
        View friend = Ui.row(log, 1);
        assertEquals("张三", text(friend, R.id.tv_user));
        // A saved contact shows the mobile label in the area column instead of a looked-up area.
        assertEquals(tabs.getString(R.string.mobile), text(friend, R.id.tv_area));

        // The incoming call of duration 0 is the only missed one, so the filter leaves one
        // CallConversation, STRANGER's.
        Ui.tap(tabs, R.id.tv_missed_calls);
        assertEquals(1, log.getAdapter().getCount());
        assertEquals(STRANGER, ((CallConversation) log.getAdapter().getItem(0)).getPhone());
        Ui.tap(tabs, R.id.tv_all_calls);

        // Edit mode shows each row's handle; selecting row 0 and deleting removes STRANGER from
        // the list and the DAO, so the missed list getCallConversations(true) is empty.
        Ui.tap(tabs, R.id.tv_edit);
        assertEquals(View.VISIBLE, Ui.row(log, 0).findViewById(R.id.id_handle_item).getVisibility());
        Ui.tapRow(log, 0);
        Ui.tap(tabs, R.id.tv_delete);
        assertEquals(1, log.getAdapter().getCount());
        assertEquals(1, CommunicationDao.getInstance().getCallConversations(false).size());
        assertTrue(CommunicationDao.getInstance().getCallConversations(true).isEmpty());

        // Only FRIEND is left, at position 0.
        Activity detail = details(tabs, 0);
        assertTrue(detail instanceof CallDetailActivity);
        assertEquals(detail.getColor(R.color.roam_color), ((ColorDrawable) detail.findViewById(R.id.view_comm_status_bar).getBackground()).getColor());
        assertEquals(FRIEND, text(detail.getWindow().getDecorView(), R.id.tv_phone_number));
        assertEquals("张三", text(detail.getWindow().getDecorView(), R.id.tv_call_number_head));
    }

    /** Job 4: each record's direction, state, duration and line; call and chat from the details. */
    @Test
    public void detailsListTheNumbersCallsAndActOnThem() throws Exception {
        Activity tabs = Ui.tabsWithBox("13700000002");
        Ui.outgoing(tabs, FRIEND, 125);
        SipNetwork.unregister(FRIEND);
        LinphoneCall declined = SipNetwork.call(Ui.from(FRIEND), Ui.toLine("13700000002"));
        Ui.idle();
        LinphoneManager.getLc().terminateCall(declined);
        Ui.idle();
        // The short sleep gives the next call a later timestamp than the declined one, keeping
        // their order.
        Thread.sleep(5);
        Ui.incoming(FRIEND, 0);
        // A call the server has and this phone does not (made before it was installed).
        String userId = SessionManager.getInstance().getUserId();
        // This server-only record has timestamp 1000, older than every local call, so once fetched
        // it sorts last at row 3; its 30 seconds show as 00:30.
        Start.server.addCall(userId, new JSONObject().put("callId", "s1").put("caller", Ui.ME)
                .put("callee", FRIEND).put("roamBoxPhone", Ui.ME).put("sipCode", "200").put("timestamp", 1000)
                .put("duration", 30).put("direction", true).put("userId", userId));

        Activity detail = details(tabs, 0);
        ListView records = (ListView) detail.findViewById(R.id.lv_call_log);
        // Three local records plus the server one make four; the fetch is asynchronous, hence the
        // wait.
        Start.waitFor(() -> records.getAdapter().getCount() == 4);
        assertEquals("00:30", text(Ui.row(records, 3), R.id.tv_duration));
        View missed = Ui.row(records, 0);
        assertEquals(detail.getString(R.string.missed_call), text(missed, R.id.tv_call_state));
        // A missed call hides its duration but keeps the space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, missed.findViewById(R.id.tv_duration).getVisibility());
        View declinedRow = Ui.row(records, 1);
        assertEquals(detail.getString(R.string.incoming_call), text(declinedRow, R.id.tv_call_state));
        assertEquals(detail.getString(R.string.declined), text(declinedRow, R.id.tv_duration));
        assertEquals("2", text(declinedRow, R.id.tv_card));
        View out = Ui.row(records, 2);
        assertEquals(detail.getString(R.string.outgoing_call), text(out, R.id.tv_call_state));
        assertEquals("02:05", text(out, R.id.tv_duration));
        assertEquals("1", text(out, R.id.tv_card));

        Ui.tap(detail, R.id.iv_chat);
        // The chat tap only queues an intent; it is read without following, so detail stays the
        // current screen.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(FRIEND, chat.getStringExtra("phone_number"));
        Ui.tap(detail, R.id.iv_call);
        // With two lines, calling opens a picker dialog listing both numbers.
        List<String> lines = Start.visibleTexts(Ui.dialog().getWindow().getDecorView());
        assertTrue(lines.contains(Ui.ME) && lines.contains("13700000002"));
    }

    /** Job 4: the blacklist toggle of the details, in the local store and on the server. */
    @Test
    public void detailsAddAndRemoveTheNumberOnTheBlacklist() throws Exception {
        Activity tabs = Ui.tabs();
        Ui.incoming(STRANGER, 0);
        Activity detail = details(tabs, 0);
        String userId = SessionManager.getInstance().getUserId();

        // Each toggle asks for confirmation; the local DAO changes at once while the server update
        // is asynchronous, hence waitFor.
        Ui.tap(detail, R.id.layout_blacklist);
        Ui.tapIn(Ui.dialog(), R.id.btn_dialog_sure);
        assertTrue(CommunicationDao.getInstance().isBlacklisted(STRANGER));
        // Once the number is on the list, the toggle's label offers removal.
        assertEquals(detail.getString(R.string.removed_from_blacklist), text(detail.getWindow().getDecorView(), R.id.tv_blacklist));
        Start.waitFor(() -> Start.server.blacklist(userId).contains(STRANGER));

        Ui.tap(detail, R.id.layout_blacklist);
        Ui.tapIn(Ui.dialog(), R.id.btn_dialog_sure);
        assertFalse(CommunicationDao.getInstance().isBlacklisted(STRANGER));
        Start.waitFor(() -> Start.server.blacklist(userId).isEmpty());
    }

    /** Job 4: a recorded call plays and pauses from the details, and its recording is deleted there. */
    @Test
    public void detailsPlayAndDeleteTheRecording() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is captured, and any source reports 7000 ms so
        // playback can start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        Activity tabs = Ui.tabs();
        Ui.outgoing(tabs, FRIEND, 7);
        // The recording's path comes from the newest record of the outgoing call and must exist as
        // a file.
        String path = CommunicationDao.getInstance().getCallRecords(FRIEND, false).get(0).getRecordPath();
        assertTrue(new File(path).isFile());

        Activity detail = details(tabs, 0);
        ListView records = (ListView) detail.findViewById(R.id.lv_call_log);
        View recording = Ui.row(records, 0).findViewById(R.id.iv_recording);
        assertEquals(View.VISIBLE, recording.getVisibility());
        Ui.tap(recording);
        Dialog player = Ui.dialog();
        // The file name, stripped of .wav and split on _, holds a millisecond timestamp at index
        // 1; the dialog must show it formatted.
        String stamp = new File(path).getName().replace(".wav", "").split("_")[1];
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(stamp))),
                ((TextView) player.findViewById(R.id.tv_dateTime)).getText().toString());
        Ui.tapIn(player, R.id.player_view);
        // The last created player is the dialog's; the first tap starts it and shows pause, the
        // second pauses it and shows play.
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertTrue(Start.visibleTexts(player.getWindow().getDecorView()).contains(detail.getString(R.string.pause)));
        Ui.tapIn(player, R.id.player_view);
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing.getState());
        assertTrue(Start.visibleTexts(player.getWindow().getDecorView()).contains(detail.getString(R.string.play)));

        // Delete asks for confirmation with btn_right; afterwards the file is gone, the dialog
        // closes and the row's recording icon is GONE.
        Ui.tapIn(player, R.id.iv_delete);
        Ui.tapIn(Ui.dialog(), R.id.btn_right);
        assertFalse(new File(path).exists());
        assertFalse(player.isShowing());
        assertEquals(View.GONE, Ui.row(records, 0).findViewById(R.id.iv_recording).getVisibility());
    }

    /** Job 5: the recordings in settings, newest first with name, date and length; deleting one. */
    @Test
    public void recordingsListShowsAndDeletesFiles() throws Exception {
        Activity tabs = Ui.tabs();
        Start.contacts.addContact("张三", FRIEND);
        Ui.outgoing(tabs, FRIEND, 5);
        Ui.outgoing(tabs, STRANGER, 3);
        // The recordings list is reached through the my tab, then settings, then its entry,
        // following each started screen.
        Ui.tap(tabs, R.id.layout_my);
        Ui.tap(tabs, R.id.tv_setting);
        Activity settings = Start.follow(tabs);
        assertTrue(settings instanceof SettingActivity);
        Ui.tap(settings, R.id.tv_recordlist);
        Activity list = Start.follow(settings);
        assertTrue(list instanceof RecordFileListActivity);

        ListView files = (ListView) list.findViewById(R.id.lv_recordfile_list);
        // Two recordings, STRANGER's made last, so it is row 0.
        assertEquals(2, files.getAdapter().getCount());
        View newest = Ui.row(files, 0);
        assertEquals(STRANGER, text(newest, R.id.tv_record_file_name));
        // 3 seconds format as 00:03.
        assertEquals("00:03", text(newest, R.id.tv_record_file_duration));
        View older = Ui.row(files, 1);
        assertEquals("张三", text(older, R.id.tv_record_file_name));
        assertEquals("00:05", text(older, R.id.tv_record_file_duration));
        String path = CommunicationDao.getInstance().getCallRecords(FRIEND, false).get(0).getRecordPath();
        String stamp = new File(path).getName().replace(".wav", "").split("_")[1];
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(stamp))),
                text(older, R.id.tv_record_file_createtime));

        // Row 1 is the contact's older recording; deleting it from its dialog leaves one row not
        // named after the contact.
        Ui.tapRow(files, 1);
        Dialog player = Ui.dialog();
        Ui.tapIn(player, R.id.iv_delete);
        Ui.tapIn(Ui.dialog(), R.id.btn_right);
        assertFalse(new File(path).exists());
        assertEquals(1, files.getAdapter().getCount());
        assertNotEquals("张三", text(Ui.row(files, 0), R.id.tv_record_file_name));
    }
}
