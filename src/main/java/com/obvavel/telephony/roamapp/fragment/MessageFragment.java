/*
 * Shows the conversation list from CommunicationDao and keeps it current. The list view and
 * adapter are built, and the fragment joins the default EventBus, when its views are set up. Every
 * path that can leave the data stale (resume, being shown again, a RefreshEvent) goes into one
 * refresh. That refresh reloads the conversations and pushes the unread total to the host
 * activity. The click listeners for the search box and the rows are set in initData, after the
 * views exist.
 */
package com.obvavel.telephony.roamapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.MainTabActivity;
import com.obvavel.telephony.roamapp.activity.SearchActivity;
import com.obvavel.telephony.roamapp.adapter.MessageSearchAdapter;
import com.obvavel.telephony.roamapp.base.BaseFragment;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.event.RefreshEvent;
import com.obvavel.telephony.roamapp.widget.swipemenu.SwipeMenuListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The message tab: one row per conversation with its last text and unread count; the search box
 * opens the message search, a row opens the chat. It keeps the tab's unread badge.
 */
public class MessageFragment extends BaseFragment {

    private SwipeMenuListView listView;
    private MessageSearchAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initWithSavedState(Bundle savedInstanceState) {
        super.initWithSavedState(savedInstanceState);
        listView = findViewById(R.id.lv_message);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // The adapter gets the list view itself and null as its third argument. Row clicks later
        // read the phone from getItem(position) on this adapter.
        adapter = new MessageSearchAdapter(getBaseActivity(), listView, null);
        listView.setAdapter(adapter);
        // The isRegistered check stops a second initWithSavedState call from registering twice,
        // which EventBus rejects with an exception. onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        super.initData();
        findViewById(R.id.tv_search).setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is hidden and shown again gets onHiddenChanged, not onResume. Refreshing
        // here keeps the list and the badge current when the tab comes back.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode runs the refresh on the UI thread, whatever thread posted the event, so it
     * may touch the adapter and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        refresh();
    }

    /**
     * Reads the conversations and the unread count from the DAO on every call. The host activity
     * must be a MainTabActivity for the badge update.
     */
    private void refresh() {
        CommunicationDao dao = CommunicationDao.getInstance();
        adapter.setConversations(dao.getMessageConversations());
        ((MainTabActivity) getBaseActivity()).setMessageCount(dao.getUnreadMessageCount());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_search) {
            Bundle bundle = new Bundle();
            // The only extra passed to SearchActivity from this tab is searchType 1.
            bundle.putInt("searchType", 1);
            getBaseActivity().startActivityWithExtras(SearchActivity.class, bundle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to the list here, so position maps straight to a conversation,
        // whose phone opens the chat.
        LinphoneActivity.instance().startChat(adapter.getItem(position).getPhone());
    }
}
