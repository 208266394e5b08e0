/*
 * Shows the settings screen: links to the record list, blacklist, permission and password screens,
 * three switches and a logout button. The touch tone and message content switches write their
 * preference at once. The record sync switch only updates recordSyncEnabled, which is stored and
 * sent to the server when the activity is destroyed. Logout runs as confirm dialog, progress
 * dialog and AccountService request, then message 1337 (parsed reply) or 1339 (failure) on
 * presenter, handled in onMessage. Only a success code clears the session and returns to the login
 * screen.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.AccountService;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.dialog.RoamDialog;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.SharedPrefsUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.TouchManager;
import com.obvavel.telephony.roamapp.view.SwitchView;

import java.util.Map;

import com.will.http.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseHeaderActivity {
	private TextView
			tvRecordList,
			tvBlacklist,
			tvPermissionsSetup,
			tvChangePassword,
			exitButton;
	private SwitchView
			recordSyncSwitch, //录音回传
			touchToneSwitch, //触屏音效开关
			msgContentSwitch;
	/**
	 * The record sync value read at start-up; on destroy it is compared with recordSyncEnabled to
	 * decide whether the local preference must be rewritten.
	 */
	private boolean initialRecordSync;
	private boolean recordSyncEnabled;
	private RoamDialog logoutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setupViews();

	}

	private void setupViews() {
		logoutDialog = new RoamDialog(this, getString(R.string.logging_out));
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
		headerLayout.setTitle(getString(R.string.settings), 18, getResources().getColor(R.color.black));
		tvRecordList = (TextView) findViewById(R.id.tv_recordlist);
		tvBlacklist = (TextView) findViewById(R.id.tv_blacklist);
		tvPermissionsSetup = (TextView) findViewById(R.id.tv_permissions_setup);
		tvChangePassword = (TextView) findViewById(R.id.tv_change_password);
		recordSyncSwitch = (SwitchView) findViewById(R.id.switch_record_sync);
		touchToneSwitch = (SwitchView) findViewById(R.id.switch_touch_tone);
		msgContentSwitch = (SwitchView) findViewById(R.id.switch_msg_content_show);
		exitButton = (TextView) findViewById(R.id.btnExit);

		tvChangePassword.setOnClickListener(this);
		tvPermissionsSetup.setOnClickListener(this);
		tvBlacklist.setOnClickListener(this);
		tvRecordList.setOnClickListener(this);
		recordSyncSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void onStateChanged(SwitchView view, boolean isOpened) {
				// The requested state is applied with toggleSwitch before it is recorded; for
				// record sync the value is only kept in memory until saveRecordSyncSetting.
				view.toggleSwitch(isOpened);
				recordSyncEnabled = isOpened;
			}
		});

		touchToneSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener(){
			@Override
			public void onStateChanged(SwitchView view, boolean isOpened) {
				view.toggleSwitch(isOpened);
				AppPreferences.setTouchTone(getApplicationContext(), isOpened);
			}
		});

		msgContentSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void onStateChanged(SwitchView view, boolean isOpened) {
				view.toggleSwitch(isOpened);
				AppPreferences.setMsgContentShow(getApplicationContext(), isOpened);
			}
		});

		// Stored as 1 or 0 under "record_sync" in the "LoginInfo" preferences, defaulting to 1, so
		// a user with no stored value sees sync switched on.
		int sync = SharedPrefsUtils.getInt(getApplicationContext(), "LoginInfo", "record_sync", 1);
		initialRecordSync = sync == 1;
		recordSyncEnabled = initialRecordSync;
		recordSyncSwitch.setOpened(recordSyncEnabled);
		touchToneSwitch.setOpened(AppPreferences.isTouchTone(getApplicationContext()));
		msgContentSwitch.setOpened(AppPreferences.isMsgContentShow(getApplicationContext()));
		exitButton.setOnClickListener(this);

		// Logout is offered only when both a session id and a user id are present.
		if (StringUtil.isEmpty(SessionManager.getInstance().getSessionId()) || StringUtil.isEmpty(SessionManager.getInstance().getUserId())) {
			exitButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
			case R.id.tv_blacklist:
				intent = new Intent(this, BlacklistActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_recordlist:
				startActivityWithExtras(RecordFileListActivity.class, null);
				break;
			case R.id.tv_permissions_setup:
				startActivityWithExtras(PermissionManagerActivity.class, null);
				break;
			case R.id.tv_change_password:
				startActivityWithExtras(ChangePasswordActivity.class, null);
				break;
			case R.id.btnExit:
				TipDialog tipDialog = new TipDialog(this, getString(R.string.logout_dialog), "");
				tipDialog.setRightButton(getString(R.string.button_ok), new TipDialog.OnButtonClickListener() {
					@Override
					public void onButtonClick(int type) {
						logoutDialog.show();
						// Disabling the button stops a second logout request from starting while
						// this one runs; onMessage enables it again on any failure.
						exitButton.setEnabled(false);
						requestLogout();
					}
				});
				tipDialog.setLeftButton(getString(R.string.button_cancel), null);
				tipDialog.show();
		}
	}

	@Override
	public void onMessage(Message msg) {
		UCResponse response;
		switch (msg.what) {
			case 1337:
				response = (UCResponse) msg.obj;
				// A success code ends the session; any other code re-enables logout and shows the
				// error, and an app error code also opens LoginActivity as a new task.
				if (HttpApiClient.isSuccessCode(response.getErrorNo())) {
					logoutDialog.dismiss();
					onLogoutSuccess();
				} else {
					logoutDialog.dismiss();
					exitButton.setEnabled(true);
					ToastUtil.showError(this, response.getErrorNo());
					if (HttpApiClient.isAppErrorCode(response.getErrorNo())) {
						startActivityNewTask(LoginActivity.class, null);
					}
				}
				break;
			case 1339:
				// A failed request only restores the button and shows no toast.
				logoutDialog.dismiss();
				exitButton.setEnabled(true);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveRecordSyncSetting();
	}

	private void requestLogout() {
		AccountService accountService = new AccountService(this);
		JSONObject params = SessionManager.getInstance().buildJsonParams();
		// The activity's hashCode serves as the request tag for this call.
		int tag = hashCode();
		accountService.logout(params, tag, new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				UCResponse userResponse = GsonUtils.fromJson(response, new TypeToken<UCResponse<String>>() {});
				// The parsed reply travels to onMessage as msg.obj, so the dialog and button
				// changes happen there.
				presenter.obtainMessage(1337, userResponse).sendToTarget();
			}

			@Override
			public void onFailure(Map<String, ?> errors) {
				presenter.sendEmptyMessage(1339);
			}
		});
	}

	private void saveRecordSyncSetting(){
		// The local preference is rewritten only when the value changed, e.g. on at start and off
		// now writes 0; the server request below is sent on every call either way.
		if(recordSyncEnabled != initialRecordSync){
			SharedPrefsUtils.putPref(getApplicationContext(), "LoginInfo", "record_sync", recordSyncEnabled?1:0);
		}
		JSONObject jsonObject = SessionManager.getInstance().buildJsonParams();
		try {
			jsonObject.put("record_sync", recordSyncEnabled?1:0);
			// With a bare HttpCallback, the outcome of this profile update is not looked at.
			new AccountService(this).setUserProfile(jsonObject, hashCode(), new HttpCallback());
		}catch(JSONException e){
			e.printStackTrace();
		}

	}

	private void onLogoutSuccess() {
		// Clears and releases the TouchManager state tied to the box before the session itself is
		// ended.
		TouchManager.getInstance(getApplicationContext()).setConfig((RoamBoxConfigBean) null);
		TouchManager.getInstance(getApplicationContext()).release();
		setResult(RESULT_OK);
		finish();
		// finish only schedules closing, so this line still runs and clears the session.
		SessionManager.getInstance().logout(true);
		// When LinphoneActivity was never created there is nothing to redirect, and the screen
		// just closes.
		if (!LinphoneActivity.isInstantiated())
			return;
		LinphoneActivity.instance().startActivityAndFinish(LoginActivity.class, null);
	}

	@Override
	protected void applyStatusBarColor() {
		int statusBarColor = getResources().getColor(R.color.white);
		// Same status bar rule as the other screens: white from API 23 on, roam_color before.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			statusBarColor = getResources().getColor(R.color.roam_color);
		}
		StatusBarUtil.setColor(this, statusBarColor);
		StatusBarUtil.setLightMode(this);
	}

}
