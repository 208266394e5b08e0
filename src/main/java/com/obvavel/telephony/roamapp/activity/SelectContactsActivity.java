/*
 * Lets the user pick contacts from the full contact list and returns them as a serializable
 * ArrayList under "select_contact". The incoming selection is read from the intent into
 * selectedContacts and handed to a ContactSearchAdapter in select mode, and row taps toggle
 * entries inside that adapter. The result goes back either through the Done button or when the
 * search screen, started with request code 30, returns a contact. In that case the contact is
 * merged into the adapter's selection and the screen finishes at once.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.ContactSearchAdapter;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.widget.sortlist.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsActivity extends BaseHeaderActivity {
	private ListView listView;
	private ContactSearchAdapter adapter;
	private ClearEditText filterEdit;
	private List<RDContact> selectedContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
	}

	@Override
	public void initViews() {
		super.initViews();
		// May be null when the caller passed no "select_contact" extra; the value is only kept
		// here until the adapter is built in initWithBundle.
		selectedContacts = (List<RDContact>) getIntent().getSerializableExtra("select_contact");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == filterEdit) {
			Bundle bundle = new Bundle();
			bundle.putInt("searchType", 3);
			// Request code 30 is the one onActivityResult checks for; searchType 3 is passed to
			// SearchActivity unchanged.
			startActivityForResultWithExtras(SearchActivity.class, 30, bundle);
		}
	}

	@Override
	public void initWithBundle(Bundle bundle) {
		super.initWithBundle(bundle);
		listView = (ListView) findViewById(android.R.id.list);
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
		headerLayout.setTitle(getString(R.string.select_contacts), 18, getResources().getColor(R.color.black));
		headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
		headerLayout.setRightSubmit(R.string.done, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter, not this field, holds the live selection, so it is read back here
				// before being returned.
				selectedContacts = adapter.getSelectedContacts();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The cast works only while getSelectedContacts returns an ArrayList; any other
				// List implementation would throw ClassCastException here.
				bundle.putSerializable("select_contact", (ArrayList<RDContact>) selectedContacts);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// The adapter starts from whatever selectedContacts holds at this point, normally the list
		// read from the intent in initViews.
		adapter = new ContactSearchAdapter(this, ContactRepository.getAllContacts(), selectedContacts);
		adapter.setSelectMode(true);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		super.initData();
		listView.setOnItemClickListener(this);
		filterEdit.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		ContactSearchAdapter.ContactViewHolder holder = (ContactSearchAdapter.ContactViewHolder) view.getTag();
		// The row icon is updated straight through its view holder from the toggle's new state, so
		// the tapped row changes without refreshing the whole list.
		boolean isNowSelect = adapter.toggleItem(position);
		holder.selectIcon.setImageResource(isNowSelect ? R.drawable.ic_choosed : R.drawable.ic_unchoose);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 30 && resultCode == RESULT_OK){
			RDContact rdContact = (RDContact) data.getSerializableExtra("select_contact");
			if(rdContact != null){
				Bundle bundle = new Bundle();
				// The rows toggled on this screen, plus the contact picked in search.
				selectedContacts = adapter.getSelectedContacts();
				// contains uses RDContact equality, so a contact already toggled on is not added
				// twice; two selected rows plus a new search pick return three contacts.
				if(!selectedContacts.contains(rdContact)){
					selectedContacts.add(rdContact);
				}
				bundle.putSerializable("select_contact", (ArrayList<RDContact>) selectedContacts);
				setResult(RESULT_OK, new Intent().putExtras(bundle));
				finish();
			}
		}
	}

	@Override
	protected void applyStatusBarColor() {
		int statusBarColor = getResources().getColor(R.color.white);
		// Below API 23 (M) the platform has no light status bar mode, so roam_color replaces the
		// white background there.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			statusBarColor = getResources().getColor(R.color.roam_color);
		}
		StatusBarUtil.setColor(this, statusBarColor);
		StatusBarUtil.setLightMode(this);
	}
}
