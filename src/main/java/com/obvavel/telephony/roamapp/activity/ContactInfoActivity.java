/*
 * Shows one contact's avatar, name and phone numbers, with a call and a chat button for each
 * number, and lets the user put all of the contact's numbers on or off the blacklist. The contact
 * arrives as a serializable extra read in initViews. initWithBundle sets up the header and views,
 * then calls renderContact, which builds the number rows and sets isInBlackList.
 * confirmToggleBlacklist updates the local blacklist and flips that flag, then syncBlacklist sends
 * the same numbers to the server, choosing add or remove from the flag's new value. After an edit
 * returns, the screen reopens itself with freshly loaded contact data.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.BlacklistService;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.bean.RDContactPhone;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.event.RefreshEvent;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.view.AddBlacklistDialog;
import com.obvavel.telephony.roamapp.view.RoundImageView;
import com.will.http.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoActivity extends BaseHeaderActivity {
	
	private RDContact 			contact;
	private RoundImageView 		iv_avatar;
	private TextView 			tv_displayname;
	
	private LinearLayout 		ll_blackList;
	private TextView 			tv_addBlackList;
	/**
	 * True when at least one of the contact's numbers is blacklisted locally; it picks the dialog
	 * text and the direction of the server sync.
	 */
	private Boolean 			isInBlackList = false;
	
	/**
	 * Kept from renderContact so the blacklist toggle acts on exactly the numbers that were shown;
	 * it stays null when no phone list could be found.
	 */
	private List<RDContactPhone> phonelist = null;
	
	// 联系人操作服务
	private BlacklistService blacklistService;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
    }
	
	@Override
	public void initViews() {
		
		super.initViews();
		// renderContact, run from initWithBundle, depends on this field; the extra key is the
		// class name, the same key onActivityResult uses when it reopens the screen.
		contact = (RDContact) getIntent().getSerializableExtra(RDContact.class.getName());
	}
	
	@Override
	public void initWithBundle(Bundle b) {
		super.initWithBundle(b);
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text,R.drawable.nav_back_arrow_green,null);
		headerLayout.setTitle("");
		headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
		headerLayout.setRightSubmit(R.string.edit, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult checks to reload the contact after
				// editing. Without a contact there is nothing to edit.
				if (contact != null) {
					ContactRepository.editContact(ContactInfoActivity.this, contact.getId(), 1);
				}
			}
		});
		iv_avatar 		= (RoundImageView) findViewById(R.id.id_circle_image);
		tv_displayname 	= (TextView) findViewById(R.id.tv_display_name);

		ll_blackList 	= (LinearLayout) findViewById(R.id.layout_black);
		tv_addBlackList = (TextView) findViewById(R.id.tv_blacklist);

		renderContact();
		
		blacklistService = new BlacklistService(getApplicationContext());
	}
	
	@Override
	public void initData() {
		super.initData();
		ll_blackList.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.layout_black) {
			confirmToggleBlacklist();
		}
	}

	/**
	 * Type codes 1, 2 and 3 map to home, mobile and work, and any other code maps to "other".
	 */
	private String 		 phoneTypeLabel(int type) {
		switch (type) {
			case 1:
				return getString(R.string.home);
			case 2:
				return getString(R.string.mobile);
			case 3:
				return getString(R.string.work);
			default:
				return getString(R.string.other);
		}
	}
	
	/**
	 * With no contact, only the default avatar is set; the name, rows and blacklist label stay
	 * untouched.
	 */
	private void renderContact() {
		
		if (null != contact) {
			ContactRepository.loadAvatar(getApplicationContext(), iv_avatar, contact, 40);
		} else {
			iv_avatar.setImageResource(R.drawable.avatar_default);
			return;
		}
		
		tv_displayname.setText(contact.getDisplayName());
		
		TableLayout controls = (TableLayout) findViewById(R.id.controls);
		// Clearing the table first keeps the rows from piling up if the contact is rendered again.
		controls.removeAllViews();

        phonelist = contact.getPhoneList();
        // A contact passed without a phone list but with a dial phone is read again in full from
        // the content resolver by id.
        if (phonelist == null && contact.getDialPhone() != null) {
            RDContact fullContact =  ContactRepository.getContact(getContentResolver(), contact.getId());
            phonelist = fullContact == null ? null : fullContact.getPhoneList();
        }
        if (phonelist == null) return;
        
        for (final RDContactPhone contactPhone : phonelist) {

			// Every dash, space and "+86" is removed, wherever it appears. For example, "+86
			// 138-0013-8000" becomes "13800138000", and that form is used for the blacklist
			// lookup, the row text and the dial tag.
			String number = contactPhone.getNumber().replace("-", "").replace(" ", "").replace("+86", "");

			//号码在黑名单中时，更新黑名单文字
			if(CommunicationDao.getInstance().isBlacklisted(number)){
				tv_addBlackList.setText(getString(R.string.removed_from_blacklist));
				isInBlackList = true;
			}

			View controlRow = getLayoutInflater().inflate(
					R.layout.contact_control_row, null);

			TextView tv = (TextView) controlRow.findViewById(R.id.phonetype);
			tv.setText(phoneTypeLabel(contactPhone.getType()));

			tv = (TextView) controlRow.findViewById(R.id.numberOrAddress);
			// 为了防止中间被压缩，不滚动，直到获得焦点
			tv.setText(number);
			tv.setSelected(true);
			// The dial listener reads the number back from the view tag rather than capturing it.
			controlRow.findViewById(R.id.dial).setTag(number);
			(controlRow.findViewById(R.id.dial)).setOnClickListener(new
			                                                                                View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			// If LinphoneActivity has no instance, the tap is
																			// ignored; the chat button below follows the same
																			// rule.
																			if(LinphoneActivity.isInstantiated() ){
																				LinphoneActivity.instance().startCall(ContactInfoActivity.this, v.getTag().toString(), null);
																			}
																		}
																	});

			controlRow.findViewById(R.id.start_chat).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(LinphoneActivity.isInstantiated()) {
								LinphoneActivity.instance().startChat(number);
							}
						}
					}
			);

			controls.addView(controlRow);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the edit button; any result except a cancel triggers a reload.
		if (requestCode == 1 && resultCode != RESULT_CANCELED) {
			long cid = contact.getId();
			RDContact editedContact = ContactRepository.getContact(getContentResolver(), cid);
			if (editedContact != null) {
				Bundle b = new Bundle();
				b.putSerializable(RDContact.class.getName(), editedContact);
				// Reopens this screen through startActivityClearTop with the re-read contact under
				// the same extra key, so the whole screen is built again from current data.
				startActivityClearTop(ContactInfoActivity.class, b);
			} else {
				// A null lookup means the contact no longer exists, so the screen shows a toast
				// and closes.
				ToastUtil.show(this, getString(R.string.contact_has_been_deleted));
				finish();
			}
		}
	}
	
	/**
	 * On confirm, every number of the contact is added or removed in one step, in the stripped form
	 * renderContact looks them up in.
	 */
	private void confirmToggleBlacklist() {
		
		String title = isInBlackList? getString(R.string.removed_from_blacklist):getString(R.string.add_to_blacklist);
		String content = isInBlackList?getString(R.string.confirm_removed_from_blacklist):getString(R.string.confirm_add_to_blacklist);
		AddBlacklistDialog dialog = new AddBlacklistDialog(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setDialogTitle(title);
		dialog.setDialogMessage(content);
		dialog.setSureListener(new AddBlacklistDialog.DialogActionListener(){
			@Override
			public void onDialogAction(AddBlacklistDialog dialog) {
				dialog.dismiss();
				ArrayList<String> phones = new ArrayList<String>();
				// The direction follows the flag as it stood before the tap; the normalised
				// numbers are collected so the server receives the same values as the local store.
				if (!isInBlackList) {
					if (phonelist != null) {
						for (RDContactPhone phone : phonelist) {
							if (phone.getNumber() != null) {
								CommunicationDao.getInstance().addToBlacklist(ContactRepository.normalize(phone.getNumber()));
								phones.add(ContactRepository.normalize(phone.getNumber()));
							}
						}
					}
					tv_addBlackList.setText(getString(R.string.removed_from_blacklist));
					isInBlackList = true;
				} else {
					if (phonelist != null) {
						for (RDContactPhone phone : phonelist) {
							if (phone.getNumber() != null) {
								CommunicationDao.getInstance().removeFromBlacklist(ContactRepository.normalize(phone.getNumber()));
								phones.add(ContactRepository.normalize(phone.getNumber()));
							}
						}
					}
					tv_addBlackList.setText(getString(R.string.add_to_blacklist));
					isInBlackList = false;
				}
				// Runs after the flag has flipped, so syncBlacklist reads the new state: a contact
				// just added has the flag true and takes the add branch.
				syncBlacklist(phones);
				EventBus.getDefault().post(new RefreshEvent());
			}
		});
		dialog.show();
	}
	
	/**
	 * The request direction comes from isInBlackList, not from a parameter. Both callbacks only
	 * call super, so the user sees no server result and the local change stays whatever the server
	 * replies.
	 */
	private void syncBlacklist(ArrayList<String> numbers) {
		JSONObject json = SessionManager.getInstance().buildJsonParams();
		
		try {
			json.put("phones", new JSONArray(numbers));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(isInBlackList){
			blacklistService.addToBlacklist(json, this.hashCode(), new HttpCallback(){

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
				}
				
				@Override
				public void onFailure(Map<String, ?> errors) {
					super.onFailure(errors);
				}
				
			});
		}else{
			blacklistService.removeFromBlacklist(json, this.hashCode(), new HttpCallback(){
				
				@Override
				public void onFailure(Map<String, ?> errors) {
					super.onFailure(errors);
				}
				
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
				}
				
			});
		}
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
