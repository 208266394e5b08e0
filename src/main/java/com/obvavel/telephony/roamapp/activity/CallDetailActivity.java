/*
 * Shows the details for one phone number taken from the launching intent: a contact header or
 * add-to-contacts actions, a blacklist toggle, call and chat buttons, and, when asked, that
 * number's call history. initWithBundle finds the views, then bindContactInfo builds the list
 * adapter, setupListeners wires clicks and EventBus, and loadCallRecords fills the list from
 * CommunicationDao and starts a sync through ConfigApplier. Later updates come in three ways:
 * onMessage reloads from the DAO for message 1376, a CallRecordEvent puts one record at the top,
 * and a ContactLoadedEvent redraws the rows. A blacklist toggle writes to the local DAO first,
 * then to the server through BlacklistService, then posts a RefreshEvent. The EventBus
 * registration made in setupListeners is undone in onDestroy.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.CommonViewHolder;
import com.obvavel.telephony.roamapp.adapter.GenericListAdapter;
import com.obvavel.telephony.roamapp.activity.service.BlacklistService;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.CallRecord;
import com.obvavel.telephony.roamapp.dialog.RecordPlayerDialog;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.event.CallRecordEvent;
import com.obvavel.telephony.roamapp.event.ContactLoadedEvent;
import com.obvavel.telephony.roamapp.event.RefreshEvent;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.helper.DateFormatter;
import com.obvavel.telephony.roamapp.util.ConfigApplier;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.view.AddBlacklistDialog;
import com.obvavel.telephony.roamapp.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.will.http.callback.HttpCallback;

/**
 * 通话详情Activty
 */
public class CallDetailActivity extends BaseHeaderActivity {

    /**
     * Result of looking up phoneNumber in initWithBundle; null when no contact matches, which
     * selects the stranger layout in bindContactInfo. The contact row that dereferences it in
     * onClick is only visible when it is non-null.
     */
    private RDContact contact;
    private TextView callNumberHeadText, phoneNumberText, addNewContactText, addOldContactText, blacklistText;
    private LinearLayout noContactLayout, contactLayout, blacklistLayout;
    private ListView listView;
    private GenericListAdapter<CallRecord> callRecordAdapter;
    /**
     * Read from the phone_number extra; several methods call equals on it, so the activity expects
     * this extra to be present.
     */
    private String phoneNumber;
    /**
     * Null until loadCallRecords or onMessage assigns the DAO result.
     */
    private List<CallRecord> callRecords;
    /**
     * Read from the missed extra and passed straight to getCallRecords along with the number.
     */
    private boolean missedCall;
    /**
     * Read from the show_record extra; when false, no adapter is created, callRecordAdapter stays
     * null and loadCallRecords does nothing.
     */
    private boolean showRecord;
    private BlacklistService blacklistService;
    /**
     * Mirrors the local blacklist state: set in bindContactInfo and flipped after the dialog is
     * confirmed. It picks the dialog text and which server call updateBlacklist makes.
     */
    private boolean inBlacklist = false;
    private ImageView callButton, chatButton, backButton;
    private RoundImageView avatarImage;
    /**
     * Builder for the player that is open now, kept so it can be closed when a record is deleted
     * or a new call record arrives.
     */
    private RecordPlayerDialog.RecordPlayerBuilder recordPlayerDialog;
    /**
     * Created in initWithBundle with the presenter; loadCallRecords asks it to sync this number's
     * records.
     */
    private ConfigApplier callRecordSync;

    /**
     * Closes and drops the open player, then redraws the rows from the data already held.
     * Redrawing runs bindView again, which checks again whether each recording file exists, so a
     * row whose file is gone loses its play icon.
     */
    public RecordPlayerDialog.OnRecordDeletedListener recordPlayerListener = new RecordPlayerDialog.OnRecordDeletedListener() {
        @Override
        public void onRecordDeleted() {
            if (recordPlayerDialog != null) {
                recordPlayerDialog.close();
                recordPlayerDialog = null;
            }
            callRecordAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        setLightStatusBar(true);
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phone_number");
        showRecord = intent.getBooleanExtra("show_record", false);
        // Null here leads bindContactInfo to the stranger layout.
        contact = ContactRepository.findByPhone(phoneNumber);
        missedCall = intent.getBooleanExtra("missed", false);
        listView = (ListView) findViewById(R.id.lv_call_log);
        chatButton = (ImageView) findViewById(R.id.iv_chat);
        callButton = (ImageView) findViewById(R.id.iv_call);
        backButton = (ImageView) findViewById(R.id.iv_back);
        callNumberHeadText = (TextView) findViewById(R.id.tv_call_number_head);
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
        avatarImage = (RoundImageView) findViewById(R.id.id_circle_image);
        addNewContactText = (TextView) findViewById(R.id.tv_add_new_contact);
        addOldContactText = (TextView) findViewById(R.id.tv_add_old_contact);
        noContactLayout = (LinearLayout) findViewById(R.id.layout_no_contact);
        contactLayout = (LinearLayout) findViewById(R.id.layout_contact);
        blacklistLayout = (LinearLayout) findViewById(R.id.layout_blacklist);
        blacklistText = (TextView) findViewById(R.id.tv_blacklist);
        callRecordSync = new ConfigApplier(getApplicationContext(), presenter);
        // bindContactInfo creates the adapter and blacklistService, setupListeners registers
        // clicks and EventBus, and loadCallRecords must come last.
        bindContactInfo();
        setupListeners();
        loadCallRecords();
    }

    /**
     * 绑定联系人信息
     */
    private void bindContactInfo() {
        // A known contact shows its name and avatar; otherwise the raw number and the stranger
        // image are shown, together with the add-contact actions.
        if (contact != null) {
            noContactLayout.setVisibility(View.GONE);
            contactLayout.setVisibility(View.VISIBLE);
            callNumberHeadText.setText(contact.getDisplayName());
            ContactRepository.loadAvatar(getApplicationContext(), avatarImage, contact, 30);
        } else {
            noContactLayout.setVisibility(View.VISIBLE);
            contactLayout.setVisibility(View.GONE);
            callNumberHeadText.setText(phoneNumber);
            avatarImage.setImageResource(R.drawable.ic_stranger_head);
            avatarImage.setLabel("", 30);
        }

        //黑名单
        if (CommunicationDao.getInstance().isBlacklisted(phoneNumber)) {
            // The label names the action a tap would take, so a number already on the blacklist
            // shows the remove text.
            blacklistText.setText(getString(R.string.removed_from_blacklist));
            inBlacklist = true;
        } else {
            blacklistText.setText(getString(R.string.add_to_blacklist));
            inBlacklist = false;
        }
        // The unknown placeholder string is shown as the unknown-number text instead of being
        // printed as if it were a number.
        phoneNumberText.setText(phoneNumber.equals(getString(R.string.unknown)) ? getString(R.string.unknown_number) : phoneNumber);

        //绑定通话记录
        if (showRecord) {
            // callRecords is still null at this point, because initWithBundle calls
            // bindContactInfo before loadCallRecords. The rows arrive later through replaceData.
            // loadCallRecords relies on this adapter already existing whenever showRecord is true.
            callRecordAdapter = new GenericListAdapter<CallRecord>(this, callRecords, R.layout.item_call_log_details) {
                @Override
                public void bindView(CommonViewHolder holder, final CallRecord record, final int position) {
                    String other = null;
                    if (record.isDirection()) {
                        holder.setImageResource(R.id.iv_call, R.drawable.ic_call_out);
                        holder.setVisible(R.id.tv_duration);//显示通话时长
                        holder.setText(R.id.tv_call_state, getString(R.string.outgoing_call))
                                .setTextColor(R.id.tv_call_state, ContextCompat.getColor(getApplicationContext(), R.color.text_black));
                    } else if (record.getStatus() == 2) {
                        holder.setImageResource(R.id.iv_call, R.drawable.ic_call_missed);
                        holder.setInvisible(R.id.tv_duration);//丢失电话：不显示通话时长
                        holder.setText(R.id.tv_call_state, getString(R.string.missed_call))
                                .setTextColor(R.id.tv_call_state, ContextCompat.getColor(getApplicationContext(), R.color.color_f92a15));
                    } else {
                        holder.setImageResource(R.id.iv_call, R.drawable.ic_call_in);
                        holder.setVisible(R.id.tv_duration);
                        holder.setText(R.id.tv_call_state, getString(R.string.incoming_call))
                                .setTextColor(R.id.tv_call_state, ContextCompat.getColor(getApplicationContext(), R.color.text_black));
                        if (record.getStatus() == 3) {
                            other = getString(R.string.declined);
                        }
                    }
                    // A positive duration is shown as elapsed time, so 125 seconds becomes 02:05.
                    // Zero or less shows the declined text for status 3 incoming rows and the
                    // not-connected text in every other case.
                    if (record.getDuration() > 0) {
                        holder.setText(R.id.tv_duration, DateUtils.formatElapsedTime(record.getDuration()));
                    } else {
                        holder.setText(R.id.tv_duration, other == null ? getString(R.string.not_connected) : other);
                    }
                    // The play icon appears only when the path is non-empty and the file exists on
                    // disk, checked each time the row is bound.
                    if (TextUtils.isEmpty(record.getRecordPath()) || !hasRecordFile(record.getRecordPath())) {
                        holder.setGone(R.id.iv_recording);//隐藏播放录音
                    } else {
                        holder.setVisible(R.id.iv_recording);//显示播录音
                    }

                    // The card badge appears only with more than one card. The index is made
                    // 1-based, so a card index of 0 shows 1, and a result of -1 gives 0, which
                    // hides the badge but keeps its space. With a single card the badge is removed
                    // entirely.
                    if (LinphoneActivity.instance().getCardCount() > 1) {
                        int index = LinphoneActivity.instance().getCardIndex(record.getSelfPhone()) + 1;
                        if (index > 0) {
                            holder.setVisible(R.id.tv_card);
                            holder.setText(R.id.tv_card, index + "");
                        } else {
                            holder.setInvisible(R.id.tv_card);
                        }
                    } else {
                        holder.setGone(R.id.tv_card);
                    }

                    holder.setText(R.id.tv_time, DateFormatter.formatTime(getApplicationContext(), record.getTimestamp()));
                    // A new player is built for this row's record and its builder is stored, so
                    // the delete listener or callHistory can close it later.
                    holder.setOnClickListener(R.id.iv_recording, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordPlayerDialog = new RecordPlayerDialog.RecordPlayerBuilder(CallDetailActivity.this, recordPlayerListener, record);
                            recordPlayerDialog.build().show();
                        }
                    });
                }
            };
            listView.setAdapter(callRecordAdapter);
        }

        // Created whether or not records are shown, because updateBlacklist needs it for every
        // toggle.
        blacklistService = new BlacklistService(getApplicationContext());
    }

    private void setupListeners() {
        chatButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addNewContactText.setOnClickListener(this);
        addOldContactText.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        blacklistLayout.setOnClickListener(this);
        // EventBus throws if a subscriber is registered twice, so registration happens only when
        // it has not already taken place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadContactSuccess(ContactLoadedEvent event) {
        // The adapter is null when records are not shown; otherwise the rows are redrawn.
        if (null != callRecordAdapter) {
            callRecordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:       //返回
                finish();
                break;

            case R.id.layout_blacklist://黑名单
                showBlacklistDialog();
                break;

            case R.id.layout_contact:  //打开联系人
                // contact is non-null here because bindContactInfo only makes layout_contact
                // visible when a contact was found.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setData(uri);
                startActivity(viewIntent);
                break;

            case R.id.tv_add_new_contact: //添加联系人
                // Opens the contact editor for a new contact with this number filled in.
                Intent insertIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                insertIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                startActivity(insertIntent);
                break;

            case R.id.tv_add_old_contact: //添加到现有联系人
                // Lets the user pick an existing contact and add this number as a work phone. The
                // resolveActivity check skips startActivity when no app can handle the intent,
                // avoiding ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.iv_call://拨打电话
                // Both unknown placeholder strings are refused, and a tip dialog with only an OK
                // button is shown instead of placing the call.
                if (phoneNumber.equals(getString(R.string.unknown)) || phoneNumber.equals(getString(R.string.unknown_number))) {
                    String text = getString(R.string.can_not_call_unknown);
                    TipDialog tipDialog = new TipDialog(this, getString(R.string.prompt), text);
                    tipDialog.setRightButton(getString(R.string.button_ok), null);
                    tipDialog.show();
                } else {
                    LinphoneActivity.instance().startCall(this, phoneNumber, null);
                }
                break;
            case R.id.iv_chat://聊天
                // The same placeholder check as for calls, here guarding the chat start.
                if (phoneNumber.equals(getString(R.string.unknown)) || phoneNumber.equals(getString(R.string.unknown_number))) {
                    String text = getString(R.string.can_not_chat_unknown);
                    TipDialog tipDialog = new TipDialog(this, getString(R.string.prompt), text);
                    tipDialog.setRightButton(getString(R.string.button_ok), null);
                    tipDialog.show();
                } else {
                    LinphoneActivity.instance().startChat(phoneNumber);
                }
                break;
        }
    }

    /**
     * 显示添加或移除黑名单信息
     */
    private void showBlacklistDialog() {
        // Both texts describe the action a confirmation would take, based on the current
        // inBlacklist value.
        String title = inBlacklist ? getString(R.string.removed_from_blacklist) : getString(R.string.add_to_blacklist);
        String content = inBlacklist ? getString(R.string.confirm_removed_from_blacklist) : getString(R.string.confirm_add_to_blacklist);
        AddBlacklistDialog addBlacklistDialog = new AddBlacklistDialog(this);
        addBlacklistDialog.setCanceledOnTouchOutside(true);
        addBlacklistDialog.setDialogTitle(title);
        addBlacklistDialog.setDialogMessage(content);
        addBlacklistDialog.setSureListener(new AddBlacklistDialog.DialogActionListener() {
            @Override
            public void onDialogAction(AddBlacklistDialog dialog) {
                // On confirmation the local DAO is updated first, then the label and the flag are
                // changed.
                dialog.dismiss();
                if (!inBlacklist) {
                    CommunicationDao.getInstance().addToBlacklist(phoneNumber);
                    blacklistText.setText(getString(R.string.removed_from_blacklist));
                    inBlacklist = true;
                } else {
                    CommunicationDao.getInstance().removeFromBlacklist(phoneNumber);
                    blacklistText.setText(getString(R.string.add_to_blacklist));
                    inBlacklist = false;
                }
                // updateBlacklist reads inBlacklist to choose between add and remove, so the flag
                // must already be flipped. The RefreshEvent that follows lets other subscribers
                // reload.
                updateBlacklist();
                EventBus.getDefault().post(new RefreshEvent());
            }
        });
        addBlacklistDialog.show();
    }

    private void loadCallRecords() {
        // Does nothing when records are not shown, which also avoids touching the null adapter.
        if (showRecord) {

            callRecords = CommunicationDao.getInstance().getCallRecords(phoneNumber, missedCall);
            //更新数据
            callRecordAdapter.replaceData(callRecords);

            // When this runs on the main thread, runOnUiThread starts the sync at once, after the
            // local rows are already in the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callRecordSync.syncCallRecords(phoneNumber);
                }
            });
        }
    }

    @Override
    public void onMessage(Message msg) {
        // For message 1376 the records are read again from the DAO. The list is replaced only when
        // the result is non-empty, so an empty result leaves the rows already shown.
        switch (msg.what) {
            case 1376:
                callRecords = CommunicationDao.getInstance().getCallRecords(phoneNumber, missedCall);
                //更新数据
                if (callRecords.size() > 0) {
                    callRecordAdapter.replaceData(callRecords);
                }
                break;
        }
    }

    /**
     * Reports only whether a file exists at the path. It is called for every row bind that has a
     * non-empty path.
     */
    private boolean hasRecordFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callHistory(CallRecordEvent event) {
        // A new call record closes any open player before the list changes.
        if (recordPlayerDialog != null) {
            recordPlayerDialog.close();
            recordPlayerDialog = null;
        }

        CallRecord callRecord = event.getRecord();
        // the list adapter only exists when call records are shown
        if (callRecord.getPhone().equals(phoneNumber) && callRecordAdapter != null) {
            // Inserting at position 0 puts the newest call first; the record is added only when
            // its phone string exactly equals this screen's number.
            callRecordAdapter.addItem(callRecord, 0);
        }
    }


    /**
     * Builds the session's JSON parameters plus a phones array holding only this number, then
     * sends add or remove depending on the already flipped inBlacklist. A JSONException is only
     * logged, and the request still goes out. Both callbacks only defer to their superclass, so
     * the server's answer does not change the local state or the label.
     */
    private void updateBlacklist() {
        List<String> phones = new ArrayList<String>();
        phones.add(phoneNumber);
        JSONObject jsonObject = SessionManager.getInstance().buildJsonParams();
        try {
            jsonObject.put("phones", new JSONArray(phones));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (inBlacklist) {
            blacklistService.addToBlacklist(jsonObject, hashCode(), new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> errors) {
                    super.onFailure(errors);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                }
            });
        } else {
            blacklistService.removeFromBlacklist(jsonObject, hashCode(), new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> errors) {
                    super.onFailure(errors);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupListeners, so the finished activity no longer
        // receives events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, null);
    }
}
