/*
 * Shows the contacts with a pinned section-letter title, a letter side bar, a service header row
 * and a search entry. initWithSavedState finds the views, adds the header and an empty adapter,
 * and registers on the EventBus. The sticky ContactLoadedEvent then fills the adapter from
 * ContactHelper. initData relies on initWithSavedState having run, because it wires listeners onto
 * views found there. Sections are the upper-cased first sort letters of the contacts, found by
 * scanning list positions that start after the header rows.
 */
package com.obvavel.telephony.roamapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.ContactInfoActivity;
import com.obvavel.telephony.roamapp.activity.MainTabActivity;
import com.obvavel.telephony.roamapp.activity.SearchActivity;
import com.obvavel.telephony.roamapp.base.BaseFragment;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.event.ContactLoadedEvent;
import com.obvavel.telephony.roamapp.helper.ContactHelper;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.widget.sortlist.ClearEditText;
import com.obvavel.telephony.roamapp.widget.sortlist.ContactSortAdapter;
import com.obvavel.telephony.roamapp.widget.sortlist.SideBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人列表
 */

public class ContactListFragment extends BaseFragment implements SectionIndexer {
    private ImageView addContactView;
    private TextView catalogTitle;
    private TextView letterDialog;
    private SideBar sideBar;
    private ListView contactList;
    /**
     * 筛选输入框
     */
    private ClearEditText searchEdit;
    private LinearLayout filterEditLayout;
    private ContactSortAdapter adapter;
    /**
     * header layout
     */
    private LinearLayout headerLayout, headerContentLayout;

    /**
     * Cast from the base activity, so this fragment must be hosted by MainTabActivity; it builds
     * the adapter and starts the other screens.
     */
    private MainTabActivity hostActivity;

    /**
     * First visible position seen by the previous onScroll; -1 before any scroll, so the first
     * scroll onto a contact sets the title.
     */
    private int lastScrollPosition = -1;

    /**
     * inflate item布局
     */
    private View inflateView(int resource) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With a null parent the item's root layout attributes are dropped, so the layout it is
        // added to supplies default params.
        return inflater.inflate(resource, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }


    @Override
    public void initWithSavedState(Bundle savedInstanceState) {
        super.initWithSavedState(savedInstanceState);
        hostActivity = (MainTabActivity) getBaseActivity();
        addContactView = findViewById(R.id.iv_addcontact);
        catalogTitle = findViewById(R.id.title_catalog);
        sideBar = findViewById(R.id.sidebar);
        letterDialog = findViewById(R.id.dialog);
        sideBar.setLetterDialog(letterDialog);
        contactList = findViewById(R.id.lv_contacts);
        // 添加Header
        addServiceHeader();
        // Starts with no data; rows appear once loadContactSuccess passes in the loaded contacts.
        adapter = new ContactSortAdapter(hostActivity, null);
        contactList.setAdapter(adapter);
        EventBus bus = EventBus.getDefault();
        // EventBus throws if the same subscriber registers twice, so this guards a repeated
        // initWithSavedState.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }


    /**
     * Sticky, so an event posted before registration is still delivered on registering; MAIN
     * because it updates the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void loadContactSuccess(ContactLoadedEvent evt) {
        adapter.updateListView(ContactHelper.getContacts());
    }

    @Override
    public void initData() {
        super.initData();
        addContactView.setOnClickListener(this);
        filterEditLayout = findViewById(R.id.ll_filter_edit);
        searchEdit = findViewById(R.id.filter_edit);
        filterEditLayout.setOnClickListener(this);
        // The box itself takes the tap (it is not focusable), so it opens the search as well.
        searchEdit.setOnClickListener(this);
        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // While a header row is first, the title is hidden and lastScrollPosition is left
                // unchanged on this early return.
                if (firstVisibleItem < contactList.getHeaderViewsCount()) {
                    catalogTitle.setVisibility(View.GONE);
                    return;
                } else {
                    catalogTitle.setVisibility(View.VISIBLE);
                }
                // 设置标题
                int section = getSectionForPosition(firstVisibleItem);
                // The next row's section is read only when that row exists; otherwise -1, which no
                // letter matches.
                int nextSection = firstVisibleItem + 1 < totalItemCount ? getSectionForPosition(firstVisibleItem + 1) : -1;
                // Equals firstVisibleItem + 1 only when the next row starts a new section.
                // Example: A contacts at 1–3 and B from 4; with firstVisibleItem 3, 'B' maps to 4,
                // so the push-up below runs.
                int nextSecPosition = getPositionForSection(nextSection);
                // On a new first row the title drops any push offset and shows the letter of its
                // section's first contact.
                if (firstVisibleItem != lastScrollPosition) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) catalogTitle
                            .getLayoutParams();
                    params.topMargin = 0;
                    catalogTitle.setLayoutParams(params);
                    catalogTitle.setText(getContact(
                            getPositionForSection(section)).getSortLetter());
                }
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = catalogTitle.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) catalogTitle
                                .getLayoutParams();
                        // When the top row's bottom rises above the title's height, a negative
                        // margin pushes the title up by the overlap; title 40 px, bottom 25 px
                        // gives -15.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            mlp.topMargin = (int) pushedDistance;
                            catalogTitle.setLayoutParams(mlp);
                        } else {
                            // Otherwise the margin returns to 0, and params are set only when it
                            // actually changed.
                            if (mlp.topMargin != 0) {
                                mlp.topMargin = 0;
                                catalogTitle.setLayoutParams(mlp);
                            }
                        }
                    }
                }
                lastScrollPosition = firstVisibleItem;
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // 该字母首次出现的位置
                int position = getPositionForSection(letter.charAt(0));
                // -1 means no contact starts with that letter, so the list stays put; letters are
                // compared as given against upper-cased sort letters.
                if (position != -1) {
                    contactList.setSelection(position);
                }
            }
        });
        contactList.setOnItemClickListener(this);
    }


    /**
     * 添加ListView Header
     */

    private void addServiceHeader() {
        headerLayout = new LinearLayout(getActivity());
        headerContentLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerContentLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(headerContentLayout);
        // isSelectable false keeps header clicks from reaching onItemClick, which casts each row
        // to RDContact.
        contactList.addHeaderView(headerLayout, null, false);
        View serviceItem = inflateView(R.layout.item_roam_service);
        serviceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TipDialog dialog = new TipDialog(getActivity(), null, getString(R.string.call)
                        + getString(R.string.roam_service));
                dialog.setLeftButton(getString(R.string.cancel), null);
                // Confirming starts a call through LinphoneActivity with the roam_phone and
                // roam_service strings; the cancel button has no listener.
                dialog.setRightButton(getString(R.string.button_ok), new TipDialog.OnButtonClickListener() {

                    @Override
                    public void onButtonClick(int id) {
                        LinphoneActivity.instance().startCall(getActivity(),
                                getString(R.string.roam_phone),
                                getString(R.string.roam_service));
                    }
                });
                dialog.show();
            }
        });
        headerContentLayout.addView(serviceItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyboard is hidden before the contact details open; the contact goes in as a
        // Serializable keyed by RDContact's class name.
        KeyboardUtil.hideKeyboard(searchEdit, getActivity().getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putSerializable(RDContact.class.getName(), getContact(position));
        hostActivity.startActivityWithExtras(ContactInfoActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public Object[] getSections() {
        // No section array is given; section values here are character codes, not indices into an
        // array.
        return null;
    }


    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, upper-cased as getPositionForSection
        // compares it, for example 'a' gives 65. The sort letter must be non-empty, or charAt throws.
        return getContact(position).getSortLetter().toUpperCase(Locale.CHINESE).charAt(0);
    }

    /**
     * 根据字母首次出现的位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // 减去headerView
        int start = contactList.getHeaderViewsCount(), end = contactList
                .getCount();
        // Scans from the first contact, because header rows carry null item data and getContact
        // would return null there.
        for (int i = start; i < end; i++) {
            if (getContact(i).getSortLetter().toUpperCase(Locale.CHINESE)
                    .charAt(0) == sectionIndex) {
                // 字母首次出现的位置
                return i;
            }
        }
        // -1 when no contact has that letter, which includes the -1 that onScroll passes when
        // there is no next row.
        return -1;
    }

    public RDContact getContact(int position) {
        // Takes ListView positions, headers included, not adapter indices; the cast assumes the
        // row at that position is an RDContact.
        return (RDContact) contactList.getItemAtPosition(position);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == addContactView) {
            ContactHelper.addContact(getBaseActivity(), "");
        }
        if (v == filterEditLayout || v == searchEdit) {
            Bundle bundle = new Bundle();
            // The outer layout and the box both open SearchActivity with searchType 2 in the
            // extras.
            bundle.putInt("searchType", 2);
            hostActivity.startActivityWithExtras(SearchActivity.class, bundle);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
