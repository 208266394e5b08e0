/*
 * Collects one or two phone numbers for the roam box, checks them with the server, then writes a
 * SIP setting to the box. Tapping save validates the fields and calls savePhoneNumbers. Each
 * network callback posts a message code to presenter, and onMessage chooses the next step. If the
 * check reports that another of the user's boxes holds the number, that box can be unbound first;
 * after that, submitPhoneSetting sends the setting. On success the numbers are copied into
 * RoamApplication.boxConfig and the complete screen opens. The numbers captured at save time are
 * the values used in every later step.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.CheckRoamBoxPhoneRDO;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamBoxPhoneSettingActivity extends BaseHeaderActivity {

	private EditText phoneEditText, phoneEditText2;
	private ImageView deleteButton, deleteButton2, simStatusImage, sim2StatusImage;
	private TextView saveButton, sim1Text;
	private LinearLayout simCard2Layout;
	private View simCard2Line;
	private ApiClient apiClient;
	/**
	 * Shown when save is tapped and dismissed by the result branches of onMessage.
	 */
	private RoamBoxSettingDialog progressDialog;
	/**
	 * Field text captured at the moment save is tapped; the asynchronous steps send and store
	 * these values, not whatever the fields hold later.
	 */
	private String phoneNumber, phoneNumber2;
	/**
	 * Taken from the launching intent's type_4g extra, defaulting to false. It selects the
	 * RoamBoxCommands path and the "4"/"3" slot in submitPhoneSetting, and it is passed on to the
	 * complete screen.
	 */
	private boolean is4G;
	/**
	 * Created lazily on the first 4G submit and reused afterwards.
	 */
	private RoamBoxCommands fourGClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roam_box_phone_setting);
	}

	/**
	 * On a dual-SIM box this reveals the second SIM row and relabels the first. A SIM whose status
	 * is 1 gets the no-SIM icon and hint, an emptied field and a GONE delete button. A single-SIM
	 * box only gets the generic phone icon, and this method leaves the second row untouched.
	 */
	@Override
	public void initViews() {
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before the screen closes.
				KeyboardUtil.hideKeyboard(phoneEditText, getApplicationContext());
				finish();
			}
		});
		headerLayout.setTitle(getString(R.string.roam_box_phone2), 18, getResources().getColor(R.color.black));

		phoneEditText = (EditText) findViewById(R.id.et_phone_number);
		saveButton = (TextView) findViewById(R.id.tv_save_config);
		deleteButton = (ImageView) findViewById(R.id.iv_delete);
		phoneEditText2 = (EditText) findViewById(R.id.et_phone_number2);
		deleteButton2 = (ImageView) findViewById(R.id.iv_delete2);
		sim1Text = (TextView) findViewById(R.id.tv_sim1);
		simStatusImage = (ImageView) findViewById(R.id.iv_sim_status);

		if (RoamApplication.boxConfig.dualsim) {
			simCard2Layout = (LinearLayout) findViewById(R.id.ll_simcard2);
			simCard2Layout.setVisibility(View.VISIBLE);
			simCard2Line = findViewById(R.id.v_simcard2_line);
			simCard2Line.setVisibility(View.VISIBLE);
			sim2StatusImage = (ImageView) findViewById(R.id.iv_sim2_status);

			sim1Text.setText(getResources().getString(R.string.roam_sim1_edit));

			if (RoamApplication.boxConfig.sim_status == 1) {
				simStatusImage.setImageResource(R.drawable.ic_phone_edit_no_sim1);
				phoneEditText.setHint(getResources().getString(R.string.roam_box_no_sim_new));
				phoneEditText.setText("");
				deleteButton.setVisibility(View.GONE);
			} else {
				simStatusImage.setImageResource(R.drawable.ic_phone_edit_sim1);
			}

			if (RoamApplication.boxConfig.sim_status2 == 1) {
				sim2StatusImage.setImageResource(R.drawable.ic_phone_edit_no_sim2);
				phoneEditText2.setHint(getResources().getString(R.string.roam_box_no_sim_new));
				phoneEditText2.setText("");
				deleteButton2.setVisibility(View.GONE);
			} else {
				sim2StatusImage.setImageResource(R.drawable.ic_phone_edit_sim2);
			}
		} else {
			simStatusImage.setImageResource(R.drawable.ic_phone_setting);
		}

		// Both delete buttons get listeners even on a single-SIM box, where the second row is not
		// made visible here.
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		deleteButton2.setOnClickListener(this);

		is4G = getIntent().getBooleanExtra("type_4g", false);
		progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));

		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon follows the field text: VISIBLE when it holds anything and
				// INVISIBLE when it is empty, so its space in the row is kept.
				if (s != null && s.length() > 0) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		phoneEditText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					deleteButton2.setVisibility(View.VISIBLE);
				} else {
					deleteButton2.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class handles its shared views first; the switch below covers only this
		// screen's buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_delete:
			phoneEditText.setText("");
			break;
		case R.id.iv_delete2:
			phoneEditText2.setText("");
			break;
		// At least one number is required, and each non-empty number must pass isLongNumber; an
		// empty field is allowed when the other is filled. For example, an empty SIM1 with a valid
		// SIM2 goes ahead and sends only phone2 in the check.
		case R.id.tv_save_config:
			phoneNumber = phoneEditText.getText().toString();
			phoneNumber2 = phoneEditText2.getText().toString();

			// SIM1和SIM2都未输入手机号
			if (StringUtil.isEmpty(phoneNumber) && StringUtil.isEmpty(phoneNumber2)) {
				ToastUtil.show(this, getString(R.string.not_formatted_phone_num));
				return;

			}

			// SIM1输入手机号不合法
			if (!StringUtil.isEmpty(phoneNumber) && !TextValidator.isLongNumber(phoneNumber)) {
				ToastUtil.show(this, getString(R.string.not_formatted_phone_num));
				return;
			}

			// SIM2输入手机号不合法
			if (!StringUtil.isEmpty(phoneNumber2) && !TextValidator.isLongNumber(phoneNumber2)) {
				ToastUtil.show(this, getString(R.string.not_formatted_phone_num));
				return;
			}

			// The check runs asynchronously, so the dialog shown next stays up until a result
			// message arrives.
			savePhoneNumbers(phoneNumber, phoneNumber2);
			progressDialog.show();
			progressDialog.setState(progressDialog.STATE_ROAM_SET);
		default:
			break;
		}
	}

	@Override
	public void onMessage(Message msg) {
		// Codes 1376/1377 come from the phone check, 1378/1379 from unbinding, and 1296–1298 from
		// the final submit.
		switch (msg.what) {
		// The submit succeeded, so the captured numbers become the box's stored numbers and the 4G
		// flag is carried forward.
		case 1296:
			progressDialog.dismiss();
			RoamApplication.boxConfig.phone = phoneNumber;
			RoamApplication.boxConfig.phone2 = phoneNumber2;
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("type_4g", is4G);
			startActivityWithExtras(RoamBoxCompleteActivity.class, mBundle);
			break;
		// 1297 means the box answered without "true"; 1298 means the request itself failed. Both
		// are handled the same way.
		case 1297:
		case 1298:
			progressDialog.dismiss();
			ToastUtil.show(this, R.string.set_roam_box_phone_error);
			break;
		// The number is free or already on this box when the returned devId is empty or equals
		// boxConfig.devid, and then the setting is submitted straight away with the dialog still
		// showing.
		case 1376:
			CheckRoamBoxPhoneRDO phoneInfo = (CheckRoamBoxPhoneRDO) msg.obj;
			final String devId = phoneInfo.getDevId();
			if (StringUtil.isEmpty(devId) || RoamApplication.boxConfig.devid.equals(devId)) {
				submitPhoneSetting();
			} else if (phoneInfo.isSelf()) {
				progressDialog.dismiss();
				TipDialog dialog = new TipDialog(this, getString(R.string.prompt), getString(R.string.unbind_original_roam_box));
				dialog.setRightButton(getString(R.string.button_ok), new TipDialog.OnButtonClickListener() {

					@Override
					public void onButtonClick(int position) {
						unbindDevice(devId);
					}
				});
				dialog.setLeftButton(getString(R.string.cancel), null);
				dialog.show();
			} else {
				// The number belongs to a box outside the user's account; confirming only clears
				// the first field, and nothing is sent.
				progressDialog.dismiss();
				TipDialog dialog = new TipDialog(this, getString(R.string.prompt), getString(R.string.roam_box_phone_bound));
				dialog.setRightButton(getString(R.string.button_ok), new TipDialog.OnButtonClickListener() {

					@Override
					public void onButtonClick(int position) {
						phoneEditText.setText("");
					}
				});
				dialog.show();
			}
			break;
		case 1377:
			progressDialog.dismiss();
			ToastUtil.show(this, R.string.set_roam_box_phone_error);
			break;
		// The old box was unbound, so the setting is sent using the numbers captured earlier.
		case 1378:
			submitPhoneSetting();
			break;
		case 1379:
			ToastUtil.show(this, R.string.unbind_roam_box_error);
		default:
			break;
		}
	}

	/**
	 * Sends devid plus only the non-empty numbers, so a blank field leaves its key out entirely. A
	 * response with errorNo 0 posts 1376 carrying the check attributes; any other response or a
	 * failure posts 1377. hashCode() tags the request with this activity.
	 */
	private void savePhoneNumbers(String phone, String phone2) {
		if (apiClient == null) {
			apiClient = new ApiClient(getApplicationContext());
		}
		JSONObject param = SessionManager.getInstance().buildJsonParams();
		try {
			param.put("devid", RoamApplication.boxConfig.devid);
			if (!StringUtil.isEmpty(phone)) {
				param.put("phone", phone);
			}
			if (!StringUtil.isEmpty(phone2)) {
				param.put("phone2", phone2);
			}
			apiClient.checkRoamBoxPhone(param, hashCode(), new HttpCallback() {

				@Override
				public void onSuccess(String result) {
					// A body that cannot be parsed yields null and is treated like an error
					// response.
					UCResponse<CheckRoamBoxPhoneRDO> response = GsonUtils.fromJson(result,
							new TypeToken<UCResponse<CheckRoamBoxPhoneRDO>>() {});
					if (response != null && response.getErrorNo() == 0) {
						presenter.obtainMessage(1376, response.getAttributes()).sendToTarget();
					} else {
						presenter.sendEmptyMessage(1377);
					}
				}

				@Override
				public void onFailure(Map<String, ?> entity) {
					presenter.sendEmptyMessage(1377);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * devid here is the other box's id taken from the check result, not this box's id.
	 */
	private void unbindDevice(String devid) {
		if (apiClient == null) {
			apiClient = new ApiClient(getApplicationContext());
		}
		JSONObject param = SessionManager.getInstance().buildJsonParams();
		try {
			param.put("devid", devid);
			apiClient.unbindRoamBox(param, hashCode(), new HttpCallback() {

				@Override
				public void onSuccess(String result) {
					UCResponse<String> response = GsonUtils.fromJson(result, new TypeToken<UCResponse<String>>() {});
					if (response != null && response.getErrorNo() == 0) {
						presenter.sendEmptyMessage(1378);
					} else {
						presenter.sendEmptyMessage(1379);
					}
				}

				@Override
				public void onFailure(Map<String, ?> entity) {
					presenter.sendEmptyMessage(1379);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a positional array: phone1, username, "domain:port", "4" or "3", transport, an empty
	 * slot, phone2. With a domain "host" and port 5060, the third entry is "host:5060". An empty
	 * number is still sent as an empty string so that every position stays fixed.
	 */
	private void submitPhoneSetting() {
		String sipAddress = AppPreferences.getSipDomain(getApplicationContext()) + ":" + AppPreferences.getSipPort(getApplicationContext());
		String username = SessionManager.getInstance().getUsername();
		String transport = AppPreferences.getTransport(getApplicationContext());

		JSONArray sip = new JSONArray();
		sip.put(phoneNumber);
		sip.put(username);
		sip.put(sipAddress);
		sip.put(is4G ? "4" : "3");
		sip.put(transport);
		// This placeholder keeps phone2 at index 6.
		sip.put("");
		sip.put(phoneNumber2);

		HttpCallback callback = new HttpCallback() {

			@Override
			public void onSuccess(String result) {
				// Only an attributes value of exactly "true" counts as success; any other value,
				// or an unparsable body, posts 1297.
				if (result != null) {
					CommonRoamBox<String> box = GsonUtils.fromJsonType(result, new TypeToken<CommonRoamBox<String>>() {
					}.getType());
					if (box != null && box.attributes != null && box.attributes.equals("true")) {
						presenter.sendEmptyMessage(1296);
					} else {
						presenter.sendEmptyMessage(1297);
					}
				}
			}

			@Override
			public void onFailure(Map<String, ?> entity) {
				presenter.sendEmptyMessage(1298);
			}
		};
		// 4G boxes are addressed through RoamBoxCommands by username and devid. Other boxes go
		// through HTTP with userToken followed by boxAuthToken. apiClient is non-null here because
		// this method is only reached after savePhoneNumbers has run.
		if (is4G) {
			if (fourGClient == null) {
				fourGClient = new RoamBoxCommands(getApplicationContext());
			}
			fourGClient.setPhone(username, RoamApplication.boxConfig.devid, sip, callback);
		} else {
			apiClient.setPhone(AppConfig.boxRpcUrl + RoamApplication.boxAuthToken, sip, hashCode(), callback);
		}
	}

	@Override
	protected void applyStatusBarColor() {
		int statusBarColor = getResources().getColor(R.color.white);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			statusBarColor = this.getResources().getColor(R.color.roam_color);
		}
		StatusBarUtil.setColor(this, statusBarColor);
		StatusBarUtil.setLightMode(this);
	}
}
