/*
 * Drives the contacts tab, the contact details screen and the blacklist screen through
 * Robolectric. It uses the Ui and Start helpers to open the main tabs, follow started activities
 * and fake peers, contacts and the blacklist server. Each test seeds contacts through
 * Start.contacts first, then walks the path a user would: tab, search, details, dialogs. The
 * contactInfo helper is the shared route from the tabs to one contact's details, and it needs a
 * keyword that matches exactly one contact. Peers registered with Ui.peer are removed after every
 * test, so one test's calls cannot reach another test's peer.
 */
package com.obvavel.telephony.roamapp.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.BlacklistActivity;
import com.obvavel.telephony.roamapp.activity.CallingActivity;
import com.obvavel.telephony.roamapp.activity.ChatActivity;
import com.obvavel.telephony.roamapp.activity.ContactInfoActivity;
import com.obvavel.telephony.roamapp.adapter.ContactListAdapter;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.Blacklist;
import com.obvavel.telephony.roamapp.helper.ContactRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

/** Jobs 8 and 9: the contacts tab with a contact's details, and the blacklist screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * FRIEND is 张三's first number in several tests, and it is the number expected in the chat
     * intent and in the blacklist checks.
     */
    private static final String FRIEND = "13800138001";

    @After
    public void tearDown() {
        Ui.unregisterPeers();
    }

    /**
     * Pops the application's next started-activity intent, so each call consumes one start; it
     * returns null when none is queued.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the contacts tab, then the filter box, which starts the search screen; types the
     * keyword, taps the single result and returns the details activity that starts. It fails
     * unless exactly one contact matches.
     */
    private static Activity contactInfo(Activity tabs, String keyword) throws Exception {
        Ui.tap(tabs, R.id.layout_contact);
        Ui.tap(tabs, R.id.filter_edit);
        Activity search = Start.follow(tabs);
        ((EditText) search.findViewById(R.id.search_input)).setText(keyword);
        // Lets the search filter run before the results are counted.
        Ui.idle();
        ListView results = (ListView) search.findViewById(R.id.lv_contacts);
        assertEquals(1, results.getAdapter().getCount());
        Ui.tapRow(results, 0);
        return Start.follow(search);
    }

    /** Job 8: the letter-sorted list and its side bar; adding a contact; calling the service number. */
    @Test
    public void contactsTabListsByLetterAndCallsService() throws Exception {
        Activity tabs = Ui.tabs();
        // Twenty contacts, "Zoe 10" to "Zoe 29", with numbers 13600000010 to 13600000029, fill the
        // Z section so the side bar has somewhere to scroll to.
        for (int i = 10; i < 30; i++) {
            Start.contacts.addContact("Zoe " + i, "136000000" + i);
        }
        Start.contacts.addContact("张三", FRIEND);
        Start.contacts.addContact("李四", "13800138002");
        // A name starting with a digit falls under "#", which is expected at the very end of the
        // list.
        Start.contacts.addContact("110", "110");
        Ui.tap(tabs, R.id.layout_contact);
        ListView list = Ui.inTab(tabs, "contacts", R.id.lv_contacts);
        // The 23 contacts plus the header row tapped later make 24 rows, so the last position is
        // 23. Position 2 holds 张三, the first entry under Z.
        int last = list.getCount() - 1;
        assertEquals(23, last);
        assertEquals("#", ((RDContact) list.getItemAtPosition(last)).getSortLetter());
        assertEquals("张三", ((RDContact) list.getItemAtPosition(2)).getDisplayName());
        // An adapter built straight from the repository, with no header row, also puts 李四 at
        // position 0.
        ContactListAdapter plain = new ContactListAdapter((BaseActivity) tabs, ContactRepository.getAllContacts());
        assertEquals("李四", ((TextView) plain.getView(0, null, list).findViewById(R.id.tv_user)).getText().toString());
        View li = Ui.row(list, 0);
        assertEquals("李四", ((TextView) li.findViewById(R.id.tv_user)).getText().toString());
        // The first row of a letter group shows that group's letter.
        assertEquals("L", ((TextView) li.findViewById(R.id.tv_catalog)).getText().toString());
        assertEquals(View.VISIBLE, li.findViewById(R.id.tv_catalog).getVisibility());

        // Lays out the tabs so the side bar has a real height before the touch position is
        // computed.
        Start.layout(tabs);
        View sideBar = tabs.findViewById(R.id.sidebar);
        // The touch lands in the middle of band 25 of 27 equal bands down the side bar (25.5 / 27
        // of its height). That band is expected to pick "Z": the list scrolls to position 2 and
        // the dialog view shows the letter.
        float z = sideBar.getHeight() * 25.5f / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, z, 0));
        Start.layout(tabs);
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("Z", ((TextView) tabs.findViewById(R.id.dialog)).getText().toString());

        // The add button is expected to fire the system insert intent.
        Ui.tap(tabs, R.id.iv_addcontact);
        assertEquals(Intent.ACTION_INSERT, started().getAction());

        // Registering the service number from the string resource as a peer lets the call connect.
        String service = tabs.getString(R.string.roam_phone);
        Ui.peer(service, true);
        // The header row is built fresh from the list's adapter, and the view tapped is its first
        // child's first child. That tap asks for confirmation, and the dialog's right button
        // starts the call.
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        Ui.tap(((ViewGroup) header.getChildAt(0)).getChildAt(0));
        Ui.tapIn(Ui.dialog(), R.id.btn_right);
        assertTrue(Start.follow(tabs) instanceof CallingActivity);
        assertEquals(service, CallingActivity.peer(LinphoneManager.getLc().getCurrentCall()));
    }

    /** Job 8: pinyin search opens the contact; each number calls or chats; edit opens the editor. */
    @Test
    public void contactInfoCallsChatsAndEdits() throws Exception {
        Activity tabs = Ui.tabs();
        long id = Start.contacts.addContact("张三", FRIEND);
        // The second number is stored with +86 and spaces, but the details screen is expected to
        // show it as 13800138009.
        Start.contacts.addPhone(id, "+86 138 0013 8009", Phone.TYPE_HOME);
        Start.contacts.addContact("李四", "13800138002");
        // "zs" is the pinyin initials of 张三 and does not match 李四, so the search finds one
        // contact.
        Activity info = contactInfo(tabs, "zs");
        assertTrue(info instanceof ContactInfoActivity);
        assertEquals("张三", ((TextView) info.findViewById(R.id.tv_display_name)).getText().toString());
        TableLayout rows = (TableLayout) info.findViewById(R.id.controls);
        // One table row for each stored number, in stored order.
        assertEquals(2, rows.getChildCount());
        View home = rows.getChildAt(1);
        assertEquals(info.getString(R.string.home), ((TextView) home.findViewById(R.id.phonetype)).getText().toString());
        assertEquals("13800138009", ((TextView) home.findViewById(R.id.numberOrAddress)).getText().toString());

        // The chat button of the first row opens ChatActivity with that row's number in the
        // phone_number extra.
        Ui.tap(rows.getChildAt(0).findViewById(R.id.start_chat));
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(FRIEND, chat.getStringExtra("phone_number"));
        Ui.peer("13800138009", true);
        Ui.tap(home.findViewById(R.id.dial));
        assertEquals("13800138009", CallingActivity.peer(LinphoneManager.getLc().getCurrentCall()));
        // Drops the CallingActivity start queued by the dial, so it cannot be taken for a later
        // intent.
        started();

        // The edit button starts the system editor for a result, using the contact's content URI.
        Ui.tap(info, R.id.textBtn);
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), edit.getData());
        // The contact is deleted before the editor's result arrives, so the screen finds it gone,
        // shows the deleted toast and finishes.
        Start.contacts.deleteContact(id);
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(info.getString(R.string.contact_has_been_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
    }

    /** Job 8: the details screen opened without a contact shows no numbers, and edit opens nothing. */
    @Test
    public void contactInfoWithoutContactStaysOpen() throws Exception {
        // Built with no intent extras, so no contact is loaded: no number rows are shown, and edit
        // starts nothing.
        Activity info = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
        assertEquals(0, ((TableLayout) info.findViewById(R.id.controls)).getChildCount());
        Ui.tap(info, R.id.textBtn);
        assertEquals(null, shadowOf(info).getNextStartedActivityForResult());
    }

    /** Job 8: the blacklist toggle of a contact covers all its numbers, locally and on the server. */
    @Test
    public void contactInfoBlacklistsEveryNumber() throws Exception {
        Activity tabs = Ui.tabs();
        long id = Start.contacts.addContact("张三", FRIEND);
        // Stored with dashes, this number and FRIEND are both expected in the blacklist in plain
        // digits.
        Start.contacts.addPhone(id, "+86 138-0013-8009", Phone.TYPE_HOME);
        // "zhangs", full pinyin for the surname plus an initial, still matches 张三 alone.
        Activity info = contactInfo(tabs, "zhangs");
        Ui.tap(info, R.id.layout_black);
        Ui.tapIn(Ui.dialog(), R.id.btn_dialog_sure);
        CommunicationDao dao = CommunicationDao.getInstance();
        assertTrue(dao.isBlacklisted(FRIEND) && dao.isBlacklisted("13800138009"));
        String userId = SessionManager.getInstance().getUserId();
        // The server list is polled until it holds exactly both numbers, because it is updated
        // after the local list.
        Start.waitFor(() -> Start.server.blacklist(userId).equals(new HashSet<>(Arrays.asList(FRIEND, "13800138009"))));

        // Reopening the details shows the toggle labelled for removal; confirming again empties
        // both the local list and the server's.
        Activity again = contactInfo(tabs, "张");
        assertEquals(again.getString(R.string.removed_from_blacklist),
                ((TextView) again.findViewById(R.id.tv_blacklist)).getText().toString());
        Ui.tap(again, R.id.layout_black);
        Ui.tapIn(Ui.dialog(), R.id.btn_dialog_sure);
        assertTrue(dao.getBlacklist().isEmpty());
        Start.waitFor(() -> Start.server.blacklist(userId).isEmpty());
    }

    /** Job 9: the blacklist screen takes the server's list, shows areas, and removes numbers. */
    @Test
    public void blacklistScreenSyncsAndRemoves() throws Exception {
        Activity tabs = Ui.tabs();
        SessionManager session = SessionManager.getInstance();
        // The blacklist_add request is posted straight over HTTP with the session's user id and
        // session id, so only the server holds 13800138000.
        JSONObject body = new JSONObject().put("userid", session.getUserId()).put("sessionid", session.getSessionId())
                .put("phones", new JSONArray().put("13800138000"));
        HttpURLConnection http = (HttpURLConnection) new URL(Start.server.url() + "/uc/services/blacklist_add").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        // 13907550000 is added only locally. After the screen syncs, the local list holds just the
        // server's number, so the sync replaces the local list rather than merging with it.
        CommunicationDao.getInstance().addToBlacklist("13907550000");

        Ui.tap(tabs, R.id.layout_my);
        Ui.tap(tabs, R.id.tv_setting);
        Activity settings = Start.follow(tabs);
        Ui.tap(settings, R.id.tv_blacklist);
        Activity blacklist = Start.follow(settings);
        assertTrue(blacklist instanceof BlacklistActivity);
        ListView list = (ListView) blacklist.findViewById(R.id.lv_blacklist);
        // The poll waits for both the single entry and its looked-up area to appear.
        Start.waitFor(() -> list.getAdapter().getCount() == 1
                && "北京 移动".equals(((Blacklist) list.getAdapter().getItem(0)).getArea()));
        View row = Ui.row(list, 0);
        assertEquals("13800138000", ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("北京 移动", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(Arrays.asList("13800138000"), CommunicationDao.getInstance().getBlacklistPhones());

        // The text button, a row tap and the remove button take the number off the screen, off the
        // local list and, after a while, off the server.
        Ui.tap(blacklist, R.id.textBtn);
        Ui.tapRow(list, 0);
        Ui.tap(blacklist, R.id.tv_remove);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(CommunicationDao.getInstance().getBlacklist().isEmpty());
        Start.waitFor(() -> Start.server.blacklist(session.getUserId()).isEmpty());
    }
}
