/*
 * Lets the user give the box a static wired internet address. The screen fills its fields from the
 * cached RoamApplication.boxConfig and checks them when Save is tapped. It then sends them to the
 * box through ApiClient.setWan, using the RPC URL with the session token appended. The request
 * callback posts a result code through presenter, and onMessage handles that code. On success
 * onMessage marks the cached config as wired static, sets touchListChanged and closes the screen.
 * The header's right button opens a popup for switching to the DHCP or PPPoE editor instead.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.ArrowAnimUtil;
import com.will.network.callback.RequestCallback;

import java.util.Map;

import org.json.JSONArray;

public class RoamBoxStaticIpEditActivity extends BaseHeaderActivity {

	private EditText ipAddressEdit, subnetMaskEdit, gatewayEdit, dnsOneEdit, dnsTwoEdit;
	private TextView saveConfigView;
	private ApiClient requestHelper;
	private RoamBoxSettingDialog progressDialog;
	/**
	 * These hold the text read from the edit fields on the last Save tap; submitStaticIp gets the
	 * same values as arguments.
	 */
	private String ipAddress, subnetMask, gateway, dnsOne, dnsTwo;
	/**
	 * This is null until the first right-header tap; showProtocolPopup builds it then and reuses
	 * it on every later tap.
	 */
	private PopupWindow protocolPopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roam_box_static_ip_edit);
		initView();
	}

	private void initView() {
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text,
				R.drawable.nav_back_arrow_green,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						KeyboardUtil.hideKeyboard(ipAddressEdit, getApplicationContext());
						finish();
					}
				});
		headerLayout.setTitle(getString(R.string.static_address), 18, getResources().getColor(R.color.black));
		
		headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
		headerLayout.setRightSubmit(R.string.change_protocol,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A tap while the popup is showing closes it; otherwise the popup opens
						// anchored to the status-bar view.
						if (protocolPopup != null && protocolPopup.isShowing()) {
							protocolPopup.dismiss();
						}
						else {
							View view = findViewById(R.id.view_comm_status_bar);
							showProtocolPopup(view);
						}
					}
				});
		
		ipAddressEdit = (EditText) findViewById(R.id.et_ip);
		subnetMaskEdit = (EditText) findViewById(R.id.et_subnet_mask);
		gatewayEdit = (EditText) findViewById(R.id.et_gateway);
		dnsOneEdit = (EditText) findViewById(R.id.et_dns_one);
		dnsTwoEdit = (EditText) findViewById(R.id.et_dns_two);
		saveConfigView = (TextView) findViewById(R.id.tv_save_config);
		
		// Fields are prefilled only when address, netmask and gateway are all cached; if any of
		// them is null, all five fields start empty. The DNS fields take the first two entries of
		// wan_dnsaddrs, so a one-entry list fills only the first field and entries past the second
		// are ignored.
		if (RoamApplication.boxConfig != null && RoamApplication.boxConfig.wan_ip != null
				&& RoamApplication.boxConfig.wan_netmask != null && RoamApplication.boxConfig.wan_gateway != null) {
			ipAddressEdit.setText(RoamApplication.boxConfig.wan_ip);
			subnetMaskEdit.setText(RoamApplication.boxConfig.wan_netmask);
			gatewayEdit.setText(RoamApplication.boxConfig.wan_gateway);
			if (RoamApplication.boxConfig.wan_dnsaddrs != null) {
				int size = RoamApplication.boxConfig.wan_dnsaddrs.size();
				if (size > 0) {
					dnsOneEdit.setText(RoamApplication.boxConfig.wan_dnsaddrs.get(0));
				}
				if (size > 1) {
					dnsTwoEdit.setText(RoamApplication.boxConfig.wan_dnsaddrs.get(1));
				}
			}
		}
		
		// Save taps are routed to this activity's onClick; the dialog and the client are created
		// once here and reused for every save.
		saveConfigView.setOnClickListener(this);
		progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
		requestHelper = new ApiClient(getApplicationContext());
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_save_config) {
			ipAddress = ipAddressEdit.getText().toString();
			subnetMask = subnetMaskEdit.getText().toString();
			gateway = gatewayEdit.getText().toString();
			dnsOne = dnsOneEdit.getText().toString();
			dnsTwo = dnsTwoEdit.getText().toString();
			// Only the address and the gateway are checked by TextValidator.isIpAddress; the
			// netmask and the first DNS just have to be non-empty, and the second DNS is not
			// checked. The first field that fails shows its toast and ends the save, so at most
			// one error is reported per tap.
			if (!TextValidator.isIpAddress(ipAddress)) {
				ToastUtil.show(this,
						String.format(getString(R.string.format_error), getString(R.string.ip_address)));
				return;
			}
			if (subnetMask.length() == 0) {
				ToastUtil.show(this,
						String.format(getString(R.string.format_error), getString(R.string.netmask)));
				return;
			}
			if (!TextValidator.isIpAddress(gateway)) {
				ToastUtil.show(this,
						String.format(getString(R.string.format_error), getString(R.string.gateway)));
				return;
			}
			if (dnsOne.length() == 0) {
				ToastUtil.show(this,
						String.format(getString(R.string.format_error), getString(R.string.dns)));
				return;
			}
			// The dialog stays up until onMessage receives 1315, 1316 or 1317.
			progressDialog.show();
			progressDialog.setState(progressDialog.STATE_ROAM_SET);
			submitStaticIp(ipAddress, subnetMask, gateway, dnsOne, dnsTwo);
		}
	}
	
	private void submitStaticIp(String ipAddress, String subnetmask, String gateway, String dnsOne, String dnsTwo) {
		JSONArray array = new JSONArray();
		array.put("line");
		array.put("static");
		array.put(ipAddress);
		array.put(gateway);
		array.put(subnetmask);
		array.put(dnsOne);
		// An empty second DNS is left out, so the array has six entries instead of seven.
		if (!StringUtil.isEmpty(dnsTwo)) {
			array.put(dnsTwo);
		}
		String url = AppConfig.boxRpcUrl + RoamApplication.boxAuthToken;
		requestHelper.setWan(url, array, hashCode(), new RequestCallback() {
			
			@Override
			public void onFailure(Map<String, ?> headers) {
				presenter.sendEmptyMessage(1317);
			}
			
			@Override
			public void onSuccess(String content) {
				// The save counts as accepted only if the body parses and its attributes string is
				// exactly "true"; any other value, or a body that fails to parse, is reported as
				// 1316.
				if (content != null) {
					CommonRoamBox<String> roamBox = GsonUtils.fromJsonType(content, new TypeToken<CommonRoamBox<String>>(){}.getType());
					if (roamBox != null && roamBox.attributes != null
							&& roamBox.attributes.equals("true")) {
						presenter.sendEmptyMessage(1315);
					}
					else {
						presenter.sendEmptyMessage(1316);
					}
				}
			}
		});
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1315: // static ip saved
			progressDialog.dismiss();
			// Only the cached type and protocol change here; the cached addresses are not
			// rewritten from the fields.
			RoamApplication.boxConfig.wan_type = "line";
			RoamApplication.boxConfig.wan_proto = "static";
			RoamApplication.touchListChanged = true;
			ToastUtil.show(this, getString(R.string.config_save_success));
			finish();
			break;
		case 1316: // box rejected the config
		case 1317: // request failed
			progressDialog.dismiss();
			ToastUtil.show(this, getString(R.string.config_save_error));
			break;
		}
	}

    private void showProtocolPopup(View parent) {
		// The popup view and its listeners are built on the first call only; later calls just show
		// the existing popup again.
		if (protocolPopup == null) {
			View popupView = LayoutInflater.from(this).inflate(R.layout.pop_change_protocol, null);
			TextView cancelView = (TextView) popupView.findViewById(R.id.tv_pop_cancel);
			TextView dhcpView = (TextView) popupView.findViewById(R.id.tv_pop_dhcp);
			TextView staticView = (TextView) popupView.findViewById(R.id.tv_pop_static_address);
			TextView pppoeView = (TextView) popupView.findViewById(R.id.tv_pop_pppoe);
			
			// Static is highlighted as the current mode, and picking it only closes the popup.
			staticView.setTextColor(getResources().getColor(R.color.roam_color));
			dhcpView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					protocolPopup.dismiss();
					// DHCP and PPPoE each close the popup first and then open their editor through
					// startActivityAndFinish.
					startActivityAndFinish(RoamBoxAutoInternetEditActivity.class, null);
				}
			});
			staticView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					protocolPopup.dismiss();
				}
			});
			pppoeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					protocolPopup.dismiss();
					startActivityAndFinish(RoamBoxPPPoEEditActivity.class, null);
				}
			});
			cancelView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					protocolPopup.dismiss();
				}
			});
			
			// The popup fills the screen and takes focus (last argument true), and touches outside
			// it are allowed to dismiss it.
			protocolPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			protocolPopup.setOutsideTouchable(true);
			// However the popup is dismissed, the right header button disabled when it was shown
			// is enabled again.
			protocolPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					headerLayout.setRightEnabled(true);
				}
			});
		}
		
		// The button is disabled only when the popup actually appears, which keeps it in step with
		// the dismiss listener above.
		if (!protocolPopup.isShowing()) {
			ArrowAnimUtil.rotate(1, -90, this);
			PopupWindowCompat.showAsDropDown(protocolPopup, parent, 0, 0, Gravity.RIGHT);
			headerLayout.setRightEnabled(false);
		}
	}

	@Override
	protected void applyStatusBarColor() {
		int statusBarColor = getResources().getColor(R.color.white);
		
		// Below Android 6.0 (M) the status bar uses roam_color instead of white; light mode is
		// requested in both cases.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			statusBarColor = getResources().getColor(R.color.roam_color);
		}
		StatusBarUtil.setColor(this, statusBarColor);
		StatusBarUtil.setLightMode(this);
	}
	
}
