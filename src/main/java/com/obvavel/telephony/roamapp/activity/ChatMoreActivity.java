/*
 * Shows a full conversation with selectable rows so the user can pick messages and hand them back
 * to the screen that opened this one. The caller sends the phone number, an optional contact and a
 * call id as intent extras. initWithBundle reads them, loads that number's records and builds the
 * adapter, and initData wires the select-all header button and the copy, delete and forward icons.
 * None of the three actions changes messages here: each one returns RESULT_OK with an "Action"
 * string and the call ids of the selected records, and then finishes.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.ChatMessageAdapter;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.MessageRecord;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMoreActivity extends BaseHeaderActivity {


	/**
	 * Starts empty and is replaced by the DAO result in loadMessages.
	 */
	private List<MessageRecord> 				messages 		= new ArrayList<MessageRecord>();

	private String                       phoneNumber;
	private RDContact                    contact;
	/**
	 * Mirrors the header button: true after "select all" has been pressed, so the next press
	 * clears the selection.
	 */
	private boolean                      selectAll;

	private ListView                     listView;
	private ChatMessageAdapter           adapter;
	/**
	 * Passed to the adapter's call id selection, and the list scrolls to the adapter's last match
	 * index when it is built.
	 */
	private String                       callId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmore);
	}

	@Override
	public void initWithBundle(Bundle b) {
		super.initWithBundle(b);
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
		headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phone_number");
		contact = (RDContact) intent.getSerializableExtra("contact");
		callId = intent.getStringExtra("message_callid");

		listView 	= (ListView) findViewById(R.id.listview);

		// The title uses the contact's display name when a contact was passed, and falls back to
		// the raw number otherwise.
		if (contact != null) {
			headerLayout.setTitle(contact.getDisplayName(), 18, getResources().getColor(R.color.black));
		} else {
			headerLayout.setTitle(phoneNumber,18, getResources().getColor(R.color.black));
		}
		selectAll 	= false;
		// Must run after listView is bound, because setupAdapter attaches the adapter to it.
		loadMessages(phoneNumber);

	}


	@Override
	public void initData() {
		super.initData();
		headerLayout.setRightSubmit(R.string.select_all, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectAll = !selectAll;
				// The button shows the action the next press will take: "select none" while
				// everything is selected.
				headerLayout.setRightSubmitText(selectAll ? R.string.select_none :R.string.select_all);
				adapter.selectAll(selectAll);
				adapter.notifyDataSetChanged();
			}
		});
		
		findViewById(R.id.iv_copy).setOnClickListener(this);
		findViewById(R.id.iv_delete).setOnClickListener(this);
		findViewById(R.id.iv_forward).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// With nothing selected, all three icons do nothing, so the caller never receives an empty
		// id list.
		if (adapter.getSelectedRecords().isEmpty()) return;
		switch (v.getId()) {
		case R.id.iv_copy:
			copySelected();
			break;
		case R.id.iv_delete:
			deleteSelected();
			break;
		case R.id.iv_forward:
			forwardSelected();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns one call id per record, in the order the adapter gives the selected records.
	 */
	private ArrayList<String> extractCallIds(List<MessageRecord> msgs) {
		ArrayList<String> msgCallIds = new ArrayList<String>(msgs.size());
		for (MessageRecord record : msgs) msgCallIds.add(record.getCallId());
		return msgCallIds;
	}
	
	
	/**
	 * copySelected, forwardSelected and deleteSelected differ only in the "Action" value, so the
	 * caller tells them apart by that extra and reads the ids from "MsgCallIds".
	 */
	private void copySelected() {
		Intent i = new Intent();
		i.putExtra("Action", "copy");
		i.putStringArrayListExtra("MsgCallIds", extractCallIds(adapter.getSelectedRecords()));
		setResult(RESULT_OK, i);
		finish();
	}
	
	private void forwardSelected() {
		Intent i = new Intent();
		i.putExtra("Action", "forward");
		i.putStringArrayListExtra("MsgCallIds", extractCallIds(adapter.getSelectedRecords()));
		setResult(RESULT_OK, i);
		finish();
	}
	
	private void deleteSelected() {
		Intent i = new Intent();
		i.putExtra("Action", "delete");
		i.putStringArrayListExtra("MsgCallIds", extractCallIds(adapter.getSelectedRecords()));
		setResult(RESULT_OK, i);
		finish();
	}

	private void loadMessages(String msisdn) {
		messages = CommunicationDao.getInstance().getMessageRecords(msisdn, 0, 0);
		// When the DAO returns null, no adapter is created and the list stays empty.
		if (messages != null) {
			setupAdapter();
		}
	}

	private void setupAdapter() {
		adapter = new ChatMessageAdapter(this, messages);
		adapter.setContactPhone(phoneNumber);
		adapter.setContact(contact);
		adapter.setCallIdSelection(true, callId);
		listView.setAdapter(adapter);
		listView.setSelection(adapter.getLastMatchIndex());
	}

	@Override
	protected void applyStatusBarColor() {
		final int color = getResources().getColor(R.color.white);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.roam_color));
		} else {
			StatusBarUtil.setColor(this, color);
		}
		StatusBarUtil.setLightMode(this);
	}

}
