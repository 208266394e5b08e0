/*
 * Exercises the messages tab, its search screen and the chat screen under Robolectric. Incoming
 * texts are injected through SipNetwork as if a peer sent them to the user's own line. Outgoing
 * texts are read back from peers registered with Ui.peer, whose texts list records what arrived.
 * Each test starts from Ui.tabs and opens a conversation through the chat helper. It then checks
 * rows, badge counts, message states and started activities, and registered peers are removed
 * after each test.
 */
package com.obvavel.telephony.roamapp.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.CallingActivity;
import com.obvavel.telephony.roamapp.activity.ChatActivity;
import com.obvavel.telephony.roamapp.activity.ChatMoreActivity;
import com.obvavel.telephony.roamapp.activity.SearchActivity;
import com.obvavel.telephony.roamapp.activity.SelectContactsActivity;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.MessageConversation;
import com.obvavel.telephony.roamapp.db.model.MessageRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.SipNetwork;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 6 and 7: the messages tab, its search, and the chat. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * FRIEND is saved as a contact in some tests, while STRANGER never is, so its row shows the
     * raw number and its 0755 digits can be searched.
     */
    private static final String FRIEND = "13800138001";
    private static final String STRANGER = "13907550000";

    @After
    public void tearDown() {
        Ui.unregisterPeers();
    }

    /**
     * Delivers one text from the given number to the user's line, failing unless SipNetwork
     * accepts it. It then runs queued work so the app stores the text, and pauses 5 ms.
     */
    private static void receive(String from, String text) throws InterruptedException {
        assertTrue(SipNetwork.sendMessage(Ui.from(from), Ui.toLine(Ui.ME), text));
        Ui.idle();
        Thread.sleep(5);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Lists the conversation phones in adapter order, since the tests compare that order.
     */
    private static List<String> phones(ListView list) {
        List<String> phones = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            phones.add(((MessageConversation) list.getAdapter().getItem(i)).getPhone());
        }
        return phones;
    }

    /** A long press on a bubble opens the multi-select screen. */
    private static Activity longPress(Activity chat, View bubble) throws Exception {
        // A down with no up, followed by a second of main-looper time, lets the long-press timeout
        // pass; Ui.open then returns the screen that started.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return Ui.open(chat);
    }

    /**
     * Opens the conversation for the given phone from the messages tab. A phone with no
     * conversation passes index -1 to tapRow.
     */
    private static Activity chat(Activity tabs, String phone) throws Exception {
        Ui.tap(tabs, R.id.layout_message);
        ListView list = (ListView) tabs.findViewById(R.id.lv_message);
        Ui.tapRow(list, phones(list).indexOf(phone));
        return Start.follow(tabs);
    }

    /** Job 6: conversations with last text and unread count; search by name, pinyin, number, text. */
    @Test
    public void messagesTabListsAndSearchesConversations() throws Exception {
        Activity tabs = Ui.tabs();
        Start.contacts.addContact("张三", FRIEND);
        receive(FRIEND, "hello");
        receive(FRIEND, "晚上吃饭吗");
        receive(STRANGER, "see you at 8");
        Ui.tap(tabs, R.id.layout_message);
        // The tab badge counts all unread texts: two from FRIEND plus one from STRANGER gives 3.
        assertEquals("3", text(tabs.getWindow().getDecorView(), R.id.tv_message_number));
        ListView list = (ListView) tabs.findViewById(R.id.lv_message);
        // Three texts from two senders make two conversations. STRANGER's row comes first because
        // its text arrived last, and each row shows its newest text and its own unread count.
        assertEquals(2, list.getAdapter().getCount());
        View stranger = Ui.row(list, 0);
        assertEquals(STRANGER, text(stranger, R.id.tv_user));
        assertEquals("see you at 8", text(stranger, R.id.tv_message));
        assertEquals("1", text(stranger, R.id.tv_unread));
        View friend = Ui.row(list, 1);
        assertEquals("张三", text(friend, R.id.tv_user));
        assertEquals("晚上吃饭吗", text(friend, R.id.tv_message));
        assertEquals("2", text(friend, R.id.tv_unread));

        Ui.tap(tabs, R.id.tv_search);
        Activity search = Start.follow(tabs);
        assertTrue(search instanceof SearchActivity);
        EditText input = (EditText) search.findViewById(R.id.search_input);
        ListView results = (ListView) search.findViewById(R.id.lv_message);
        // Each pair is a query and the single conversation it must find: by name, pinyin initials,
        // full pinyin, a fragment of STRANGER's number, and words from each last text. The query
        // is used as the assertion message.
        String[][] cases = {{"张", FRIEND}, {"zs", FRIEND}, {"zhangsan", FRIEND}, {"0755", STRANGER}, {"吃饭", FRIEND}, {"at 8", STRANGER}};
        for (String[] c : cases) {
            input.setText(c[0]);
            Ui.idle();
            assertEquals(c[0], Arrays.asList(c[1]), phones(results));
        }
        // The last query, "at 8", leaves STRANGER's conversation. Opening it marks its one unread
        // text read, so the badge falls to 2.
        Ui.tapRow(results, 0);
        Activity chat = Start.follow(search);
        assertTrue(chat instanceof ChatActivity);
        assertEquals(STRANGER, chat.getIntent().getStringExtra("phone_number"));
        assertEquals("2", text(tabs.getWindow().getDecorView(), R.id.tv_message_number));
    }

    /** Job 7: sending (sending, delivered; failed, then sent again) and receiving in the chat. */
    @Test
    public void chatSendsResendsAndReceives() throws Exception {
        Activity tabs = Ui.tabs();
        Ui.Peer friend = Ui.peer(FRIEND, false);
        receive(FRIEND, "hi");
        Activity chat = chat(tabs, FRIEND);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        EditText input = (EditText) chat.findViewById(R.id.et_message);

        input.setText("how are you?");
        chat.findViewById(R.id.tv_send).performClick();
        // Row 1 follows the received "hi". Its state icon shows while sending and is gone once
        // Ui.idle has delivered the text.
        assertEquals(View.VISIBLE, Ui.row(list, 1).findViewById(R.id.iv_chatstate).getVisibility());
        Ui.idle();
        assertEquals(Arrays.asList("how are you?"), friend.texts);
        assertEquals(View.GONE, Ui.row(list, 1).findViewById(R.id.iv_chatstate).getVisibility());

        // With FRIEND unregistered the send fails, the icon stays visible, and the third stored
        // record carries state 3.
        SipNetwork.unregister(FRIEND);
        Thread.sleep(5);
        input.setText("still there?");
        Ui.tap(chat, R.id.tv_send);
        View failed = Ui.row(list, 2).findViewById(R.id.iv_chatstate);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(3, CommunicationDao.getInstance().getMessageRecords(FRIEND, 0, 0).get(2).getState());
        // Once FRIEND is registered again, tapping the failed icon resends the text. The row count
        // stays 3, so the same record is reused, and its state becomes 2.
        SipNetwork.register(FRIEND, friend);
        Ui.tap(failed);
        assertEquals(Arrays.asList("how are you?", "still there?"), friend.texts);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, ((MessageRecord) list.getAdapter().getItem(2)).getState());

        // A received text appends row 3 to the open chat.
        receive(FRIEND, "yes");
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("yes", text(Ui.row(list, 3), R.id.tv_chatcontent));
    }

    /** Job 7: links and numbers in a bubble open the browser and call the number. */
    @Test
    public void chatBubbleLinksOpenAndCall() throws Exception {
        Activity tabs = Ui.tabs();
        // STRANGER is registered so the number in the bubble can be called.
        Ui.peer(STRANGER, true);
        receive(FRIEND, "call " + STRANGER + " or see www.example.com");
        Activity chat = chat(tabs, FRIEND);
        TextView bubble = (TextView) Ui.row((ListView) chat.findViewById(R.id.lv_chat), 0).findViewById(R.id.tv_chatcontent);
        Spanned text = (Spanned) bubble.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The bubble is expected to carry exactly two clickable spans, the web address first and
        // the number second.
        assertEquals(2, spans.length);

        // The address has no scheme, yet it opens as an http view intent.
        spans[0].onClick(bubble);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com", browser.getData().toString());

        // A press on the number that the list's scroll cancels, or that is lifted off it, opens nothing.
        View row = bubble.getRootView();
        // Measures the row at a fixed 720 px width so the bubble has a text layout that maps touch
        // points to characters.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        Layout layout = bubble.getLayout();
        // The point two characters into the number span, 2 px above that line's baseline, lies on
        // the number.
        int at = text.getSpanStart(spans[1]) + 2;
        float x = layout.getPrimaryHorizontal(at) + bubble.getTotalPaddingLeft();
        float y = layout.getLineBaseline(layout.getLineForOffset(at)) - 2 + bubble.getTotalPaddingTop();
        int shown = ShadowDialog.getShownDialogs().size();
        // One press ends in a cancel at the same point; the other lifts at the left padding edge,
        // off the number. After each, a second of looper time passes so any delayed click would
        // fire.
        for (int end : new int[]{MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP}) {
            bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, end == MotionEvent.ACTION_UP ? bubble.getTotalPaddingLeft() + 1 : x, y, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A direct click asks for confirmation, and the dialog's right button starts the call to
        // STRANGER.
        spans[1].onClick(bubble);
        Ui.tapIn(Ui.dialog(), R.id.btn_right);
        assertTrue(Start.follow(chat) instanceof CallingActivity);
        assertEquals(CallingActivity.peer(LinphoneManager.getLc().getCurrentCall()), STRANGER);
    }

    /** Job 7: several messages picked after a long press are copied, forwarded to picked contacts, deleted. */
    @Test
    public void chatSelectsMessagesToCopyForwardAndDelete() throws Exception {
        Activity tabs = Ui.tabs();
        // 李四 is stored with dashes, but the peer listens on the plain number, so forwarding has to
        // reach the plain form.
        Start.contacts.addContact("李四", "138-0013-8002");
        Start.contacts.addContact("王五", "13800138003");
        Ui.Peer li = Ui.peer("13800138002", false);
        receive(FRIEND, "one");
        receive(FRIEND, "two");
        Activity chat = chat(tabs, FRIEND);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);

        // Row 1 is "two", and copy puts that text alone on the clipboard once the result reaches
        // the chat.
        View bubble = Ui.row(list, 1).findViewById(R.id.tv_chatcontent);
        Activity more = longPress(chat, bubble);
        assertTrue(more instanceof ChatMoreActivity);
        Ui.tap(more, R.id.iv_copy);
        Ui.giveResult(chat, more);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("two", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        more = longPress(chat, bubble);
        // Pressing the text button before forward makes both "one" and "two" go out, though only
        // "two" was long-pressed.
        Ui.tap(more, R.id.textBtn);
        Ui.tap(more, R.id.iv_forward);
        Ui.giveResult(chat, more);
        Activity pick = Ui.open(chat);
        assertTrue(pick instanceof SelectContactsActivity);
        // Row 0 of the picker is 李四, sorted before 王五. Confirming hands the pick back to the chat,
        // which sends the texts to that contact.
        Ui.tapRow((ListView) pick.findViewById(android.R.id.list), 0);
        Ui.tap(pick, R.id.textBtn);
        Ui.giveResult(chat, pick);
        assertEquals(Arrays.asList("one", "two"), li.texts);

        // Long-pressing row 0, "one", and deleting removes only that record.
        more = longPress(chat, Ui.row(list, 0).findViewById(R.id.tv_chatcontent));
        Ui.tap(more, R.id.iv_delete);
        Ui.giveResult(chat, more);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("two", ((MessageRecord) list.getAdapter().getItem(0)).getMessage());
    }
}
