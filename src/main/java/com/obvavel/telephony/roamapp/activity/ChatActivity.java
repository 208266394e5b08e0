/*
 * Keeps one conversation screen in step with the message store in CommunicationDao. initWithBundle
 * reads the number, builds the header and adapter, registers on EventBus and calls reload. reload
 * is the single path that clears the unread count, pushes the new total to the tabs screen and
 * refills the list, and it runs after every send, every delete and every RefreshEvent. Messages go
 * out through LinphoneActivity. The long-press menu and the forward picker both report back
 * through onActivityResult, told apart by REQUEST_MORE and REQUEST_FORWARD. forwardTexts carries
 * the chosen texts from the first result to the second.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.ChatMessageAdapter;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.MessageRecord;
import com.obvavel.telephony.roamapp.event.RefreshEvent;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.compatibility.Compatibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat with one number (extra "phone_number"): its messages, oldest first, and a box to send
 * more. A failed message is sent again by a tap on its mark; a long press opens ChatMoreActivity to
 * copy, delete or forward messages (forwarded to contacts picked in SelectContactsActivity).
 */
public class ChatActivity extends BaseHeaderActivity implements ChatMessageAdapter.OnMessageActionListener {

    /**
     * Request codes must differ so onActivityResult can tell the menu result from the
     * contact-picker result.
     */
    private static final int REQUEST_MORE = 1;
    private static final int REQUEST_FORWARD = 2;

    private String phoneNumber;
    private RDContact contact;
    private ListView listView;
    private EditText messageInput;
    private ChatMessageAdapter adapter;
    /**
     * Texts chosen for forwarding, held from the ChatMoreActivity result until
     * SelectContactsActivity returns; null when no forward is pending.
     */
    private ArrayList<String> forwardTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);
        phoneNumber = getIntent().getStringExtra("phone_number");
        // A number with no saved contact leaves contact null; the title below then falls back to
        // the raw number.
        contact = ContactRepository.findByPhone(phoneNumber);
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(contact != null ? contact.getDisplayName() : phoneNumber, 18, getResources().getColor(R.color.black));
        listView = (ListView) findViewById(R.id.lv_chat);
        messageInput = (EditText) findViewById(R.id.et_message);
        // The adapter starts with no items; the reload at the end of this method fills it.
        adapter = new ChatMessageAdapter(this, null);
        adapter.setContactPhone(phoneNumber);
        adapter.setContact(contact);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        findViewById(R.id.tv_send).setOnClickListener(this);
        // Paired with unregister in onDestroy; without it the bus would keep delivering
        // RefreshEvents to a destroyed activity.
        EventBus.getDefault().register(this);
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** Shows the stored messages and marks them read. */
    private void reload() {
        CommunicationDao dao = CommunicationDao.getInstance();
        // The unread count is cleared before the total is read, so the badge on the tabs screen no
        // longer counts this chat.
        dao.clearUnreadCount(phoneNumber);
        // The tabs activity may not exist (for example when this screen is opened on its own), so
        // the badge update is skipped then.
        if (LinphoneActivity.isInstantiated()) {
            LinphoneActivity.instance().setMessageCount(dao.getUnreadMessageCount());
        }
        adapter.setItems(dao.getMessageRecords(phoneNumber, 0, 0));
        // The list is oldest first, so selecting the last row brings the newest message into view.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * MAIN thread mode makes reload run on the UI thread even when the event is posted from
     * elsewhere, as it touches the ListView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        reload();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The text is trimmed, so a message of only spaces is ignored and the box keeps its
        // contents.
        String text = messageInput.getText().toString().trim();
        if (v.getId() == R.id.tv_send && !text.isEmpty()) {
            // The box is cleared before sending, so the text is gone from the input even if the
            // send fails.
            messageInput.setText("");
            send(text);
        }
    }

    /** Sends over the line of the newest message, or the user's own number. */
    private void send(String text) {
        List<MessageRecord> records = adapter.getItems();
        // The reply uses the same line as the conversation: if the newest record's self phone is
        // B, the message goes out from B. An empty chat has no such record and uses the session's
        // own phone.
        String line = records.isEmpty() ? SessionManager.getInstance().getPhone() : records.get(records.size() - 1).getSelfPhone();
        LinphoneActivity.instance().sendChatMessage(line, phoneNumber, text);
        // Reload shows whatever sendChatMessage stored, including a record that failed.
        reload();
    }

    /** A tap on the failed mark: the message is sent again. */
    @Override
    public void onMessageClick(MessageRecord record) {
        // The failed record is deleted before resending so the chat does not keep both copies.
        // send still reads the line from the adapter's current items, which have not yet been
        // reloaded.
        CommunicationDao.getInstance().deleteMessageRecordsByCallId(Collections.singletonList(record.getCallId()));
        send(record.getMessage());
    }

    @Override
    public void onMessageLongPress(View view, MessageRecord record, int clickPosY) {
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phoneNumber);
        bundle.putSerializable("contact", contact);
        bundle.putString("message_callid", record.getCallId());
        // ChatMoreActivity gets the number, the contact and the call id of the pressed message; it
        // answers with an Action and a list of call ids.
        startActivityForResultWithExtras(ChatMoreActivity.class, REQUEST_MORE, bundle);
    }

    @Override
    public void onCallMenuOpen() {
        // Hides the soft keyboard so it does not cover the call menu.
        KeyboardUtil.hideKeyboard(messageInput, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored for both request codes; a pending forwardTexts is
        // then kept.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MORE) {
            String action = data.getStringExtra("Action");
            // The returned ids are matched against the shown items, so texts come in list order
            // (oldest first) whatever the order of ids. With ids [b, a] and rows a, b, texts are
            // a's then b's.
            List<String> callIds = data.getStringArrayListExtra("MsgCallIds");
            ArrayList<String> texts = new ArrayList<>();
            for (MessageRecord record : adapter.getItems()) {
                if (callIds.contains(record.getCallId())) {
                    texts.add(record.getMessage());
                }
            }
            if ("copy".equals(action)) {
                // Several messages are copied as one string, one message per line.
                Compatibility.copyTextToClipboard(this, TextUtils.join("\n", texts));
            } else if ("delete".equals(action)) {
                CommunicationDao.getInstance().deleteMessageRecordsByCallId(callIds);
                reload();
            } else if ("forward".equals(action)) {
                forwardTexts = texts;
                // The texts are kept until the picker returns; this request carries no extras.
                startActivityForResultWithExtras(SelectContactsActivity.class, REQUEST_FORWARD, null);
            }
        } else if (requestCode == REQUEST_FORWARD && forwardTexts != null) {
            List<RDContact> contacts = (List<RDContact>) data.getSerializableExtra("select_contact");
            for (RDContact to : contacts) {
                for (String text : forwardTexts) {
                    // Forwards always go out from the session's own phone, not the chat's line.
                    // Each contact gets every text in order, so 2 contacts and 3 texts give 6
                    // messages. Numbers are normalized first.
                    LinphoneActivity.instance().sendChatMessage(SessionManager.getInstance().getPhone(),
                            ContactRepository.normalize(to.getDialPhone().getNumber()), text);
                }
            }
            // Cleared so a later picker result cannot send the same texts again.
            forwardTexts = null;
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        // Light mode gives dark status-bar icons, so they stay visible on the white bar.
        StatusBarUtil.setLightMode(this);
    }
}
