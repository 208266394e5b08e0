/*
 * Lets the user replace the account password and then forces a fresh login. initData attaches the
 * submit listener and two text watchers to views that initWithBundle binds, so it needs
 * initWithBundle to have run first. On submit, onClick runs checkInput and only then calls
 * changeAuth, which posts the old and new passwords. tv_error is the single message line for both
 * local checks and server replies, and either watcher clears it as soon as the user edits.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.ErrorMessages;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for changing the account password. Input is checked locally first, then posted to the
 * change_password service. On success the app logs out and only the login screen is left open.
 */
public class ChangePasswordActivity extends BaseHeaderActivity {
	
	
	private EditText et_oldpassword;
	private EditText et_newpassword;
	/**
	 * Shown only while the trimmed new password is non-empty, and then it holds the strength
	 * rating from TextValidator.
	 */
	private TextView tv_password_strength;
	
	private Button btn_submitchange;
	
	/**
	 * Shared by checkInput, both server callbacks and both text watchers; the watchers blank it so
	 * an old message never outlives an edit.
	 */
	private TextView tv_error;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
	}
	
	@Override
	public void initWithBundle(Bundle b) {
		super.initWithBundle(b);
		
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text,R.drawable.nav_back_arrow_green,null);
		headerLayout.setTitle(getString(R.string.change_password),18, getResources().getColor(R.color.black));
		
		et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		
		btn_submitchange = (Button) findViewById(R.id.btn_submitchange);
		
		tv_password_strength = (TextView) findViewById(R.id.tv_password_strength);
		tv_error = (TextView) findViewById(R.id.tv_password_error);
		
	}
	
	@Override
	public void initData() {
		super.initData();
		btn_submitchange.setOnClickListener(this);
		
		et_newpassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv_error.setText("");
				// Trimmed here, so a new password of only spaces, such as "   ", counts as empty
				// and hides the strength label.
				String typedPass = et_newpassword.getText().toString().trim();
				if (typedPass.length() > 0 ) {
					tv_password_strength.setVisibility(View.VISIBLE);
					String strength = TextValidator.getPasswordStrength(typedPass);
					// The font tag wraps only the strength value, so Html.fromHtml colours that
					// word and leaves the prefix text as it is.
					String passwordStrengthText = getString(R.string.setup_password_strength) + "<font color='#F99301'>" + strength +
						    "</font>";
					tv_password_strength.setText(Html.fromHtml(passwordStrengthText));
				} else {
					// INVISIBLE rather than GONE keeps the label's space, so the views below do
					// not jump while the user types.
					tv_password_strength.setVisibility(View.INVISIBLE); 
				}
			}
			
		});
		
		et_oldpassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv_error.setText("");
			}
			
		});
	}
	
	/**
	 * The checks run in order and the first failure sets tv_error and stops; the new password must
	 * be 6 to 18 characters inclusive and differ from the old one. For example, old "abc123" with
	 * new "abc12" fails on length 5, and "abc123" with "abc123" passes the length checks but fails
	 * the equality check.
	 */
	private boolean checkInput() {
		String oldPassword = et_oldpassword.getText().toString();
		String newPassword = et_newpassword.getText().toString();
		if (StringUtil.isEmpty(oldPassword)) {
			tv_error.setText(getString(R.string.not_null_old_password));
			return false;
		}
		if (StringUtil.isEmpty(newPassword)) {
			tv_error.setText(getString(R.string.not_null_new_password));
			return false;
		}
		if (newPassword.length() < 6) {
			tv_error.setText(getString(R.string.password_more_than_6));
			return false;
		}
		if (newPassword.length() > 18) {
			tv_error.setText(getString(R.string.password_less_than_18));
			return false;
		}
		if (oldPassword.equals(newPassword)) {
			tv_error.setText(getString(R.string.new_password_equal_old_password));
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_submitchange) {
			
			if(!checkInput()) {
				return;
			}
			changeAuth();
			
		}
	}
	
	private void changeAuth() {
		// Starts from the session's own parameters and adds the two password fields to them.
		JSONObject json = SessionManager.getInstance().buildJsonParams();
		try {
			json.put("opassword", et_oldpassword.getText().toString());
			json.put("npassword", et_newpassword.getText().toString());
			String url = AppConfig.BASE_URL.concat("/uc/services/change_password");
			HttpApiClient client = new HttpApiClient(this);
			client.post(url, json, this.hashCode(), new HttpCallback() {

				@Override
				public void onSuccess(String result) {
					// body may be null, and the runnable treats that the same as a network
					// failure.
					final UCResponse<String> body = GsonUtils.fromJson(result, new TypeToken<UCResponse<String>>(){});
						// Views are touched only inside runnables posted with runOnUiThread, so it
						// does not matter which thread runs the callback.
						Runnable action = new Runnable() {
							@Override
							public void run() {
								// An error number of 0 is the only reply treated as success.
								if (body != null && body.getErrorNo() == 0) {
									
									ToastUtil.show(ChangePasswordActivity.this, getString(R.string.change_password_successfully));
									
									// The server ended the session with the old password, so the
									// app logs out (SIP accounts too) and only the login screen
									// stays.
									SessionManager.getInstance().logout(true);
									startActivityNewTask(LoginActivity.class, null);
									finish();
									
								} else if (body == null) {
									tv_error.setText(getString(R.string.error_network));
								} else {
									// Any non-zero error number is mapped by ErrorMessages to a
									// string resource and shown in tv_error.
									int resId = ErrorMessages.getErrorMessageRes(body.getErrorNo());
									tv_error.setText("" + getString(resId));
								}
							}
						};
						runOnUiThread(action);
				}
	
				@Override
				public void onFailure(Map<String, ?> errors) {
					Runnable action = new Runnable() {
						@Override
						public void run() {
							tv_error.setText(getString(R.string.error_network));
						}
					};
					runOnUiThread(action);
				}
				
			});
			
		} catch (JSONException e) {
			
		}
	}
	
	@Override
	protected void applyStatusBarColor() {
		final int color = getResources().getColor(R.color.white);
		// Below API 23 the bar gets the app colour instead of white, because the dark-icon status
		// bar mode only exists from API 23.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.roam_color));
		} else {
			StatusBarUtil.setColor(this, color);
		}
		StatusBarUtil.setLightMode(this);
	}

}
