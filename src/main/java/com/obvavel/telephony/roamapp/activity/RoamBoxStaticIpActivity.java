/*
 * Sets a static wired WAN address on the roam box and then moves on to the phone setting screen.
 * Fields are prefilled from RoamApplication.boxConfig. On save, the input is validated and sent as
 * a positional array through ApiClient.setWan to the box RPC URL. The callback posts 1315 on
 * success and 1316 or 1317 on failure, and onMessage handles them on this activity. On success,
 * boxConfig records the new WAN type and protocol before the next screen opens.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONArray;

public class RoamBoxStaticIpActivity extends BaseHeaderActivity {

	private EditText ipEditText, subnetMaskEditText, gatewayEditText, dnsOneEditText, dnsTwoEditText;
	private TextView saveView;
	private ApiClient apiClient;
	private RoamBoxSettingDialog progressDialog;
	/**
	 * Field text captured when save is tapped and then passed to saveStaticIp.
	 */
	private String ipAddress, subnetMask, gateway, dnsOne, dnsTwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window pans instead of resizing, so the focused field stays visible above the
		// keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_roam_box_static_ip);
	}

	@Override
	public void initViews() {
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtil.hideKeyboard(ipEditText, getApplicationContext());
				finish();
			}
		});
		headerLayout.setTitle(getString(R.string.static_address), 18, getResources().getColor(R.color.black));
		ipEditText = (EditText) findViewById(R.id.et_ip);
		subnetMaskEditText = (EditText) findViewById(R.id.et_subnet_mask);
		gatewayEditText = (EditText) findViewById(R.id.et_gateway);
		dnsOneEditText = (EditText) findViewById(R.id.et_dns_one);
		dnsTwoEditText = (EditText) findViewById(R.id.et_dns_two);
		saveView = (TextView) findViewById(R.id.tv_save_config);
		// Prefill happens only when ip, netmask and gateway are all present. DNS fields take the
		// first two list entries, with size checks that avoid reading past the end. A one-entry
		// list fills only the first DNS field.
		if (RoamApplication.boxConfig != null && RoamApplication.boxConfig.wan_ip != null && RoamApplication.boxConfig.wan_netmask != null
				&& RoamApplication.boxConfig.wan_gateway != null) {
			ipEditText.setText(RoamApplication.boxConfig.wan_ip);
			subnetMaskEditText.setText(RoamApplication.boxConfig.wan_netmask);
			gatewayEditText.setText(RoamApplication.boxConfig.wan_gateway);
			if (RoamApplication.boxConfig.wan_dnsaddrs != null) {
				int size = RoamApplication.boxConfig.wan_dnsaddrs.size();
				if (size > 0) {
					dnsOneEditText.setText(RoamApplication.boxConfig.wan_dnsaddrs.get(0));
				}
				if (size > 1) {
					dnsTwoEditText.setText(RoamApplication.boxConfig.wan_dnsaddrs.get(1));
				}
			}
		}
		saveView.setOnClickListener(this);
		progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save_config:
			ipAddress = ipEditText.getText().toString();
			subnetMask = subnetMaskEditText.getText().toString();
			gateway = gatewayEditText.getText().toString();
			dnsOne = dnsOneEditText.getText().toString();
			dnsTwo = dnsTwoEditText.getText().toString();

			// The IP and gateway must pass isIpAddress. The netmask and first DNS server are only
			// checked for being non-empty, and the second DNS server is optional.
			if (!TextValidator.isIpAddress(ipAddress)) {
				ToastUtil.show(this, String.format(getString(R.string.format_error), getString(R.string.ip_address)));
				return;
			}

			if (subnetMask.length() == 0) {
				ToastUtil.show(this, String.format(getString(R.string.format_error), getString(R.string.netmask)));
				return;
			}

			if (!TextValidator.isIpAddress(gateway)) {
				ToastUtil.show(this, String.format(getString(R.string.format_error), getString(R.string.gateway)));
				return;
			}

			if (dnsOne.length() == 0) {
				ToastUtil.show(this, String.format(getString(R.string.format_error), getString(R.string.dns)));
				return;
			}
			// The dialog is shown before the request starts and is dismissed by the result
			// branches in onMessage.
			progressDialog.show();
			progressDialog.setState(progressDialog.STATE_ROAM_SET);
			saveStaticIp(ipAddress, subnetMask, gateway, dnsOne, dnsTwo);
			break;
		default:
			break;
		}
	}

	/**
	 * Array order is "line", "static", ip, gateway, netmask, dns, then dns2. Gateway comes before
	 * netmask, unlike the parameter order. An empty dns2 is left out, giving six entries instead
	 * of seven.
	 */
	private void saveStaticIp(String ip, String netmask, String gateway, String dns, String dns2) {
		if (apiClient == null) {
			apiClient = new ApiClient(getApplicationContext());
		}
		JSONArray array = new JSONArray();
		array.put("line");
		array.put("static");
		array.put(ip);
		array.put(gateway);
		array.put(netmask);
		array.put(dns);
		if (!StringUtil.isEmpty(dns2)) {
			array.put(dns2);
		}
		apiClient.setWan(AppConfig.boxRpcUrl + RoamApplication.boxAuthToken, array, hashCode(), new HttpCallback() {

			@Override
			public void onSuccess(String result) {
				if (result != null) {
					CommonRoamBox<String> box = GsonUtils.fromJsonType(result, new TypeToken<CommonRoamBox<String>>() {
					}.getType());
					// Only an attributes value of exactly "true" posts 1315; any other value or an
					// unparsable body posts 1316, and a failed request posts 1317.
					if (box != null && box.attributes != null && box.attributes.equals("true")) {
						presenter.sendEmptyMessage(1315);
					} else {
						presenter.sendEmptyMessage(1316);
					}
				}
			}

			@Override
			public void onFailure(Map<String, ?> entity) {
				presenter.sendEmptyMessage(1317);
			}
		});
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Records the new wired static mode in the shared config, then opens the phone setting
		// screen with no extras, so its type_4g flag reads as false.
		case 1315:
			RoamApplication.boxConfig.wan_type = "line";
			RoamApplication.boxConfig.wan_proto = "static";
			progressDialog.dismiss();
			startActivityWithExtras(RoamBoxPhoneSettingActivity.class, null);
			break;
		case 1316:
		case 1317:
			progressDialog.dismiss();
			ToastUtil.show(this, R.string.config_save_error);
			break;
		default:
			break;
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
