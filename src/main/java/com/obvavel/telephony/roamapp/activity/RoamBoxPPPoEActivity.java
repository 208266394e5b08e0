/*
 * Checks both fields, shows a progress dialog and sends a set_wan call to the box's RPC URL with
 * the current auth token. The HTTP callback only posts 1315 (the box answered with attributes
 * "true") or 1316 (any other answer or a failure) to the inherited presenter. onMessage then
 * closes the dialog and either records the new WAN settings in RoamApplication.boxConfig and calls
 * onSaved, or shows an error. onSaved is the step a subclass overrides to change where a
 * successful save leads.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONArray;

/**
 * Sets the box's wired WAN to PPPoE dial-up with the broadband account and password, then
 * continues to the phone-number screen.
 */
public class RoamBoxPPPoEActivity extends BaseHeaderActivity {

	/**
	 * Fields are not trimmed, so a single space counts as a value.
	 */
	private EditText userEditText, passwordEditText;
	private RoamBoxSettingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roam_box_pppoe);
	}

	@Override
	public void initViews() {
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
		headerLayout.setTitle(getString(R.string.pppoe), 18, getResources().getColor(R.color.black));
		userEditText = (EditText) findViewById(R.id.et_pppoe_user);
		passwordEditText = (EditText) findViewById(R.id.et_pppoe_password);
		findViewById(R.id.tv_save_config).setOnClickListener(this);
		progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.tv_save_config) {
			return;
		}
		String user = userEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		// When both fields are empty, the message names the user field, since it is checked first.
		if (user.length() == 0 || password.length() == 0) {
			ToastUtil.show(this, String.format(getString(R.string.format_error),
					getString(user.length() == 0 ? R.string.pppoe_user : R.string.pppoe_password)));
			return;
		}
		progressDialog.show();
		// STATE_ROAM_SET is set after show(), on the dialog created once in initViews.
		progressDialog.setState(progressDialog.STATE_ROAM_SET);
		JSONArray array = new JSONArray();
		// Order must match set_wan's PPPoE form: "line", "pppoe", user, password.
		array.put("line");
		array.put("pppoe");
		array.put(user);
		array.put(password);
		// The token is appended straight onto boxRpcUrl, so that URL must already end where the
		// token belongs.
		new ApiClient(getApplicationContext()).setWan(AppConfig.boxRpcUrl + RoamApplication.boxAuthToken, array,
				hashCode(), new HttpCallback() {

			@Override
			public void onSuccess(String result) {
				CommonRoamBox<String> box = GsonUtils.fromJsonType(result, new TypeToken<CommonRoamBox<String>>() {
				}.getType());
				// A reply that cannot be parsed, or whose attributes is anything other than
				// exactly "true", counts as a failure.
				presenter.sendEmptyMessage(box != null && "true".equals(box.attributes) ? 1315 : 1316);
			}

			@Override
			public void onFailure(Map<String, ?> errors) {
				presenter.sendEmptyMessage(1316);
			}
		});
	}

	@Override
	public void onMessage(Message msg) {
		// The dialog closes on both outcomes before the result is handled.
		progressDialog.dismiss();
		if (msg.what == 1315) {
			// The cached config records PPPoE only after the box accepted it.
			RoamApplication.boxConfig.wan_type = "line";
			RoamApplication.boxConfig.wan_proto = "pppoe";
			onSaved();
		} else {
			ToastUtil.show(this, R.string.config_save_error);
		}
	}

	protected void onSaved() {
		// In setup the next step is the phone-number screen; the edit subclass replaces this.
		startActivityWithExtras(RoamBoxPhoneSettingActivity.class, null);
	}

	@Override
	protected void applyStatusBarColor() {
		int statusBarColor = getResources().getColor(R.color.white);
		// Below API 23 the bar cannot take dark icons, so roam_color replaces white.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			statusBarColor = getResources().getColor(R.color.roam_color);
		}
		StatusBarUtil.setColor(this, statusBarColor);
		StatusBarUtil.setLightMode(this);
	}
}
