/*
 * Builds the keypad tab from views found in initWithSavedState and listeners wired in initData. It
 * reloads the call log from CommunicationDao on resume, when the tab is shown again, and on
 * RefreshEvent or CallRecordEvent. The missed flag picks both the log that is loaded and the rows
 * a delete removes, and edit mode turns row taps from calling into ticking. The DialPad reports
 * typed digits through onInput, which swaps in a contact search list, and its call key through
 * onCall. Every call goes through one helper that normalizes the number first.
 */
package com.obvavel.telephony.roamapp.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.MainTabActivity;
import com.obvavel.telephony.roamapp.adapter.CallLogAdapter;
import com.obvavel.telephony.roamapp.adapter.KeyboardSearchAdapter;
import com.obvavel.telephony.roamapp.base.BaseFragment;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.CallConversation;
import com.obvavel.telephony.roamapp.event.CallRecordEvent;
import com.obvavel.telephony.roamapp.event.FlagEvent;
import com.obvavel.telephony.roamapp.event.RefreshEvent;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.helper.DialPad;
import com.obvavel.telephony.roamapp.widget.swipemenu.SwipeMenuListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The keypad tab: the call log (all calls or the missed ones; in edit mode ticked rows are deleted)
 * under the dial pad. Typed digits list the contacts whose numbers hold them. A row calls its
 * number, its details area opens CallDetailActivity. Scrolling the log hides the pad; the tab
 * button shows it again (FlagEvent).
 */
public class KeyboardFragment extends BaseFragment implements DialPad.DialListener {

    private SwipeMenuListView callLogList;
    private ListView contactList;
    private View dialPadLayout;
    private TextView allText, missedText, editText, deleteText;
    private CallLogAdapter adapter;
    private KeyboardSearchAdapter contactAdapter;
    /**
     * Set by the all and missed tabs and shared by refresh and delete, so a delete only touches
     * the view on screen.
     */
    private boolean missed;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_keyboard;
    }

    @Override
    public void initWithSavedState(Bundle savedInstanceState) {
        super.initWithSavedState(savedInstanceState);
        callLogList = findViewById(R.id.lv_call_log);
        callLogList.setEmptyView(findViewById(R.id.tv_empty));
        contactList = findViewById(R.id.lv_contacts);
        dialPadLayout = findViewById(R.id.layout_dial_pad);
        allText = findViewById(R.id.tv_all_calls);
        missedText = findViewById(R.id.tv_missed_calls);
        editText = findViewById(R.id.tv_edit);
        deleteText = findViewById(R.id.tv_delete);
        adapter = new CallLogAdapter(getBaseActivity(), callLogList, null);
        callLogList.setAdapter(adapter);
        contactAdapter = new KeyboardSearchAdapter(getBaseActivity(), null);
        contactList.setAdapter(contactAdapter);
        // The pad object is not kept; key presses come back through onInput and onCall.
        new DialPad(getBaseActivity(), dialPadLayout).setListener(this);
        // The check avoids a second register when the views are set up again while the fragment is
        // still registered, since EventBus throws on registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        super.initData();
        allText.setOnClickListener(this);
        missedText.setOnClickListener(this);
        editText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        // Both lists share onItemClick, which tells them apart by parent.
        callLogList.setOnItemClickListener(this);
        contactList.setOnItemClickListener(this);
        callLogList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a user's drag hides the pad, and it stays hidden until a
                // FlagEvent shows it.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    dialPadLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here also clears the missed-call badge whenever the tab is visible on return.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onResume does not run when a hidden fragment is shown again, so this reload covers
        // switching back to the tab.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initWithSavedState; events after this point no longer refresh
        // the views.
        EventBus.getDefault().unregister(this);
    }

    /** Reloads the log; while it is shown the missed calls count as seen. */
    private void refresh() {
        adapter.setItems(CommunicationDao.getInstance().getCallConversations(missed));
        // A hidden tab leaves the badge alone, so calls logged while another tab is up stay
        // counted.
        if (!isHidden()) {
            ((MainTabActivity) getBaseActivity()).setMissCallCount(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallRecord(CallRecordEvent event) {
        refresh();
    }

    /** The keypad tab was tapped: the pad shows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeypadTab(FlagEvent event) {
        // The event's flag decides, so a false event hides the pad.
        dialPadLayout.setVisibility(event.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_all_calls || id == R.id.tv_missed_calls) {
            // For example, tapping missed sets missed true, greys the all-calls label and reloads
            // with getCallConversations(true).
            missed = id == R.id.tv_missed_calls;
            allText.setTextColor(ContextCompat.getColor(getActivity(), missed ? R.color.color_888888 : R.color.text_black));
            missedText.setTextColor(ContextCompat.getColor(getActivity(), missed ? R.color.text_black : R.color.color_888888));
            refresh();
        } else if (id == R.id.tv_edit) {
            setEditing(!adapter.isEditMode());
        } else if (id == R.id.tv_delete) {
            // The ticked rows go to the DAO as their phone numbers, together with the current
            // missed flag.
            List<String> phones = new ArrayList<>();
            for (CallConversation conversation : adapter.getItems()) {
                if (conversation.isSelect()) {
                    phones.add(conversation.getPhone());
                }
            }
            CommunicationDao.getInstance().deleteCallRecords(phones, missed);
            // Edit mode ends, and its ticks are cleared, before the reload, so the new rows appear
            // unticked and without edit mode.
            setEditing(false);
            refresh();
        }
    }

    private void setEditing(boolean editing) {
        // Ticks are cleared both on entering and on leaving edit mode, so a new edit session
        // always starts with nothing selected.
        for (CallConversation conversation : adapter.getItems()) {
            conversation.setSelect(false);
        }
        adapter.setEditMode(editing);
        editText.setText(editing ? R.string.done : R.string.edit);
        deleteText.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a contact match calls its getMatchPhone number whatever the edit mode.
        if (parent == contactList) {
            call(contactAdapter.getItem(position).getMatchPhone());
        } else if (adapter.isEditMode()) {
            // In edit mode a log tap only toggles the tick and redraws; no call is placed.
            CallConversation conversation = adapter.getItem(position);
            conversation.setSelect(!conversation.isSelect());
            adapter.notifyDataSetChanged();
        } else {
            call(adapter.getItem(position).getPhone());
        }
    }

    private void call(String number) {
        // Every number, whether typed or taken from a row, is normalized by ContactRepository
        // before the call starts.
        LinphoneActivity.instance().startCall(getActivity(), ContactRepository.normalize(number), null);
    }

    /** Typed digits: the contacts whose numbers hold them; none typed: the call log. */
    @Override
    public void onInput(String number) {
        // For example, typing 5 shows the list and searches for 5; deleting back to empty hides it
        // again, leaving the log in view.
        contactList.setVisibility(number.isEmpty() ? View.GONE : View.VISIBLE);
        if (!number.isEmpty()) {
            contactAdapter.setKeyword(number);
            contactAdapter.setItems(ContactRepository.search(number, -1));
        }
    }

    @Override
    public void onCall(String number) {
        if (!number.isEmpty()) {
            call(number);
        }
    }
}
