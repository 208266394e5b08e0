/*
 * Offers three ways to connect the box to the internet by wire. PPPoE and static each open their
 * own setup screen. Automatic (DHCP) goes straight to RoamBoxPhoneSettingActivity if the cached
 * config already says wired DHCP. Otherwise it sends ["line","dhcp"] through ApiClient.setWan and,
 * once the box accepts it, updates the cache and waits five seconds before opening that screen.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.will.network.callback.RequestCallback;

import java.util.Map;

import org.json.JSONArray;

public class RoamBoxWiredModeActivity extends BaseHeaderActivity {
	
	private LinearLayout pppoeLayout, automaticIpLayout, staticIpLayout;
	private ApiClient requestHelper;
	private RoamBoxSettingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roam_box_wired_mode);
		initView();
	}
	
	private void initView() {
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text,
				R.drawable.nav_back_arrow_green,
				null);
		headerLayout.setTitle(getString(R.string.connect_internet), 18, getResources().getColor(R.color.black));
		
		pppoeLayout = (LinearLayout) findViewById(R.id.layout_pppoe);
		automaticIpLayout = (LinearLayout) findViewById(R.id.layout_automatic_ip);
		staticIpLayout = (LinearLayout) findViewById(R.id.layout_static_ip);
		
		pppoeLayout.setOnClickListener(this);
		automaticIpLayout.setOnClickListener(this);
		staticIpLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the click before this screen's three rows are matched.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_pppoe:
			startActivityWithExtras(RoamBoxPPPoEActivity.class, null);
			break;
			
		case R.id.layout_automatic_ip:
			// When no config is cached, or it is not wired DHCP, the request is sent; only an
			// exact match on both "line" and "dhcp" skips it.
			if (RoamApplication.boxConfig != null && RoamApplication.boxConfig.wan_type.equals("line")
					&& RoamApplication.boxConfig.wan_proto.equals("dhcp")) {
				startActivityWithExtras(RoamBoxPhoneSettingActivity.class, null);
			}
			else {
				// A new dialog is created for each request; onMessage dismisses the dialog created
				// here, and only this branch leads to the codes it handles.
				progressDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
				progressDialog.show();
				progressDialog.setState(progressDialog.STATE_ROAM_SET);
				submitDhcpMode();
			}
			break;
			
		case R.id.layout_static_ip:
			startActivityWithExtras(RoamBoxStaticIpActivity.class, null);
			break;
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1329: // setting dhcp failed
			progressDialog.dismiss();
			ToastUtil.show(RoamBoxWiredModeActivity.this, getString(R.string.set_dhcp_failed));
			break;
			
		case 1328: // dhcp set
			// The cache is updated as soon as the box accepts, before the five-second wait, while
			// the dialog is still showing.
			RoamApplication.boxConfig.wan_type = "line";
			RoamApplication.boxConfig.wan_proto = "dhcp";
			//做等待，等待ip地址获取
			presenter.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					progressDialog.dismiss();
					startActivityWithExtras(RoamBoxPhoneSettingActivity.class, null);
				}
			}, 5000);
			break;
		}
	}
	
	private void submitDhcpMode() {
		// The client is created on the first DHCP request and reused by later ones.
		if (requestHelper == null) {
			requestHelper = new ApiClient(getApplicationContext());
		}
		JSONArray array = new JSONArray();
		// Only type and protocol are sent; unlike the static mode, DHCP takes no address
		// parameters.
		array.put("line");
		array.put("dhcp");
		String url = AppConfig.boxRpcUrl + RoamApplication.boxAuthToken;
		requestHelper.setWan(url, array, hashCode(), new RequestCallback() {
			
			@Override
			public void onFailure(Map<String, ?> headers) {
				presenter.sendEmptyMessage(1329);
			}
			
			@Override
			public void onSuccess(String content) {
				if (content != null) {
					CommonRoamBox<String> roamBox = GsonUtils.fromJsonType(content, new TypeToken<CommonRoamBox<String>>(){}.getType());
					// An attributes value of exactly "true" is the only success; any other reply
					// becomes the same 1329 as a network failure.
					if (roamBox != null && roamBox.attributes != null
							&& roamBox.attributes.equals("true")) {
						presenter.sendEmptyMessage(1328);
					}
					else {
						presenter.sendEmptyMessage(1329);
					}
				}
			}
		});
	}

	@Override
	protected void applyStatusBarColor() {
		int statusBarColor = getResources().getColor(R.color.white);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Below Android 6.0 (M) the status bar uses roam_color instead of white; light mode is
			// requested in both cases.
			statusBarColor = getResources().getColor(R.color.roam_color);
		}
		StatusBarUtil.setColor(this, statusBarColor);
		StatusBarUtil.setLightMode(this);
	}
}
