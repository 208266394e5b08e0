/*
 * Searches message conversations or contacts as the user types, chosen by the "searchType" intent
 * extra. The value 1 (the default) searches messages, 2 opens the tapped contact's details, and 3
 * returns the tapped contact to the caller as a result. Each text change first removes any queued
 * search runnable and stores the keyword. It then posts 1371, so onMessage can switch between the
 * lists and the empty-state layout, and posts the matching search runnable on the same presenter.
 */
package com.obvavel.telephony.roamapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.ContactSearchAdapter;
import com.obvavel.telephony.roamapp.adapter.MessageSearchAdapter;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.MessageConversation;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.util.PinyinMatcher;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseHeaderActivity {
    private EditText searchInput;
    private TextView cancelText;
    private ImageView deleteIcon;
    private SwipeMenuListView messageListView;
    private ListView contactListView;
    private MessageSearchAdapter messageAdapter;
    private ContactSearchAdapter contactAdapter;
    /**
     * Written by afterTextChanged and read by both search runnables and by the 1371 handler in
     * onMessage.
     */
    private String keyword = null;
    private List<MessageConversation> conversations = new ArrayList<>();
    /**
     * Values expected in the "searchType" intent extra; types 2 and 3 share the contact list and
     * differ only in what a tap does.
     */
    private final int TYPE_MESSAGE = 1;
    private final int TYPE_CONTACT = 2;
    private final int TYPE_CONTACT_SELECT = 3;
    private int searchType = TYPE_MESSAGE;
    private TextView contextText;
    private LinearLayout noDataLayout;
    private List<RDContact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }


    /**
     * Shows the keyboard on open and keeps the empty-state layout visible until a keyword is
     * typed. A searchType other than the three known values leaves the label text unchanged.
     */
    @Override
    public void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);
        searchInput = (EditText) findViewById(R.id.search_input);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        messageListView = (SwipeMenuListView) findViewById(R.id.lv_message);
        contactListView = (ListView) findViewById(R.id.lv_contacts);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        contextText = (TextView) findViewById(R.id.tv_context);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_no_data);

        messageAdapter = new MessageSearchAdapter(this, messageListView, null);
        messageListView.setAdapter(messageAdapter);

        contactAdapter = new ContactSearchAdapter(this, contacts, contacts);
        contactListView.setAdapter(contactAdapter);
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        KeyboardUtil.showKeyboard(searchInput, getApplicationContext());

        searchType = getIntent().getIntExtra("searchType", TYPE_MESSAGE);
        if (searchType == TYPE_MESSAGE) {
            contextText.setText(getString(R.string.search_content_message));
        }
        if (searchType == TYPE_CONTACT || searchType == TYPE_CONTACT_SELECT) {
            contextText.setText(getString(R.string.search_content_contact));
        }

        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Kept as fields so the same instances can be removed from the presenter before the next
     * keystroke posts them again. Removal only affects a search that is still queued.
     */
    public Runnable searchMessageTask = new Runnable() {
        @Override
        public void run() {
            searchMessages();
        }
    };

    public Runnable searchContactTask = new Runnable() {
        @Override
        public void run() {
            searchContacts();
        }
    };

    @Override
    public void initData() {
        super.initData();
        cancelText.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged is called before afterTextChanged for the same edit, so stale
                // searches are removed before the new one is posted.
                if (searchMessageTask != null) {
                    presenter.removeCallbacks(searchMessageTask);
                }
                if (searchContactTask != null) {
                    presenter.removeCallbacks(searchContactTask);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // Posted ahead of the search runnable on the same presenter, so visibility is
                // updated before the results are filled in.
                presenter.sendEmptyMessage(1371);

                if (searchType == TYPE_MESSAGE) {
                    presenter.post(searchMessageTask);
                }
                if (searchType == TYPE_CONTACT || searchType == TYPE_CONTACT_SELECT) {
                    presenter.post(searchContactTask);
                }
            }
        });

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MessageConversation conversation = (MessageConversation) parent.getItemAtPosition(position);

                // Opens a chat for the tapped conversation's phone only when the main Linphone
                // activity exists, and leaves this screen open.
                if (LinphoneActivity.isInstantiated()) {
                    LinphoneActivity.instance().startChat(conversation.getPhone());
                }
            }
        });
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtil.hideKeyboard(searchInput, getApplicationContext());
                // Type 2 opens ContactInfoActivity with the contact stored under its class name.
                // Type 3 returns it under "select_contact" with RESULT_OK and closes this screen.
                if (searchType == TYPE_CONTACT) {
                    Bundle bundle = new Bundle();
                    RDContact contact = (RDContact) contactListView.getItemAtPosition(position);
                    bundle.putSerializable(RDContact.class.getName(), contact);
                    startActivityWithExtras(ContactInfoActivity.class, bundle);
                }
                if (searchType == TYPE_CONTACT_SELECT) {
                    Bundle bundle = new Bundle();
                    RDContact contact = (RDContact) contactListView.getItemAtPosition(position);
                    bundle.putSerializable("select_contact", contact);
                    setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                KeyboardUtil.hideKeyboard(searchInput, getApplicationContext());
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the text fires the TextWatcher. With an empty keyword, the search then
                // clears its results and onMessage restores the empty state.
                searchInput.setText("");
                break;
        }
    }

    /**
     * A stored conversation matches when its contact's pinyin matches the keyword, or else when
     * its phone or last message contains the keyword. Database text matches are added next, keyed
     * by phone, so each phone appears once and the entry from the first pass wins. For example,
     * the keyword "138" picks up phone "13800001111" through the contains check.
     */
    private void searchMessages() {
        if (keyword == null || "".equals(keyword)) {
            messageAdapter.setConversations(null);
            return;
        }
        messageAdapter.setKeyword(keyword);
        Map<String, MessageConversation> conversationMap = new HashMap<>();

        List<MessageConversation> conversations = CommunicationDao.getInstance().getMessageConversations();
        for (MessageConversation conversation : conversations) {
            String account = conversation.getPhone();
            RDContact contact = ContactRepository.findByPhone(account);
            if (contact != null && PinyinMatcher.matchPinyin(contact.getPinyinSearchUnit(), keyword)) {
                conversationMap.put(account, conversation);
            } else if (account.contains(keyword) || conversation.getMessage().contains(keyword)) {
                conversationMap.put(account, conversation);
            }
        }
        List<MessageConversation> matches = CommunicationDao.getInstance().searchMessageConversations(keyword);
        for (MessageConversation match : matches) {
            if (!conversationMap.containsKey(match.getPhone())) {
                conversationMap.put(match.getPhone(), match);
            }
        }
        // The results are sorted by MessageConversation's own ordering, because the HashMap gives
        // no useful order.
        List<MessageConversation> messageConversations = new ArrayList<>(conversationMap.values());
        Collections.sort(messageConversations);
        messageAdapter.setConversations(messageConversations);
    }

    /**
     * TYPE_CONTACT uses ContactRepository.search, while the select type uses searchForSelect. The
     * adapter is emptied before the new results are set, and the list scrolls back to the top.
     */
    private void searchContacts() {
        if (TextUtils.isEmpty(keyword)) {
            contactAdapter.setItems(null);
            return;
        }
        contactAdapter.setItems(null);
        List<RDContact> contactList = searchType == TYPE_CONTACT ? ContactRepository.search(keyword, -1) : ContactRepository.searchForSelect(keyword, -1);
        contactAdapter.setItems(contactList);
        contactAdapter.setKeyword(keyword);
        contactAdapter.notifyDataSetChanged();
        contactListView.setSelection(0);
    }


    @Override
    public void onMessage(Message msg) {
        // For a non-empty keyword, exactly one list is visible according to searchType, along with
        // the delete icon. An empty keyword hides both lists and the icon and shows the
        // empty-state layout again.
        if (msg.what == 1371) {
            if (!StringUtil.isEmpty(keyword)) {
                deleteIcon.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);

                if (searchType == TYPE_MESSAGE) {
                    messageListView.setVisibility(View.VISIBLE);
                    contactListView.setVisibility(View.GONE);
                }
                if (searchType == TYPE_CONTACT || searchType == TYPE_CONTACT_SELECT) {
                    messageListView.setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);
                }

            } else {
                messageListView.setVisibility(View.GONE);
                contactListView.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, null);
        StatusBarUtil.setLightMode(this);
    }
}
