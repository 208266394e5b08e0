/*
 * Fetches the Wi-Fi names a box reports and shows them in a RecyclerView, with the caller's
 * current name preselected; the tapped name is then returned or forwarded. With "get_by_sip" set,
 * the request is a JSON chat message sent through LinphoneActivity and the answer arrives through
 * a registered BoxReceiver; otherwise RoamBoxCommands sends the request over HTTP. Every outcome
 * becomes a message code on presenter and is handled in onMessage. 1357 means a non-empty list was
 * stored in wifiNames, 1358 means failure, and 101 starts another request. A loading dialog stays
 * up from the first request until the list is shown or the retries run out.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.SelectListAdapter;
import com.obvavel.telephony.roamapp.adapter.StringAdapter;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.dialog.RoamDialog;
import com.obvavel.telephony.roamapp.receiver.BoxReceiver;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.view.DividerItemDecoration;

import java.util.List;
import java.util.Map;

import com.will.http.callback.HttpCallback;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

/**
 * Lists the Wi-Fi names reported by the box, fetched over a SIP chat message when "get_by_sip" is
 * set and over Bluetooth otherwise.
 */
public class SelectWiFiActivity extends BaseHeaderActivity {
	private RecyclerView wifiRecyclerView;
	private StringAdapter wifiAdapter;
	private List<String> wifiNames;
	private boolean getBySip;
	/**
	 * Counts retries across failures and is never reset here; the first request plus three retries
	 * means at most four requests go out before the failure toast.
	 */
	private int retryCount = 0;
	private RoamDialog loadingDialog;
	private BoxReceiver wifiListReceiver;
	/**
	 * Starts as the caller's "wifi_name" extra, used to preselect a row, and is replaced by the
	 * tapped name.
	 */
	private String selectedWifi;
	/**
	 * Created lazily on the first HTTP request and reused for every retry after that.
	 */
	private RoamBoxCommands wifiSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_wifi);
		Intent intent = getIntent();
		selectedWifi = intent.getStringExtra("wifi_name");
		getBySip = intent.getBooleanExtra("get_by_sip", false);
		setupViews();
	}

	private void setupViews() {
		headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
		headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
		headerLayout.setTitle(getString(R.string.activity_title_wifi_check), 18, getResources().getColor(R.color.black));
		wifiRecyclerView = (RecyclerView) findViewById(R.id.list_recycler_view);
		wifiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		wifiAdapter = new StringAdapter(this);
		wifiAdapter.setOnItemClickListener(wifiItemClickListener);

		if(getBySip){
			// Only the SIP path listens here, because the reply to the chat request comes to this
			// listener rather than to the call that sends it.
			wifiListReceiver = new BoxReceiver(getApplicationContext(), new BoxReceiver.BoxListener() {
				@Override
				public void onWifiListReceived(List<String> wifiList) {
					// A null or empty list counts as a failure and takes the same retry path as a
					// lost request.
					if (wifiList != null && !wifiList.isEmpty()) {
						wifiNames = wifiList;
						presenter.sendEmptyMessage(1357);
					} else {
						presenter.sendEmptyMessage(1358);
					}
				}

				@Override
				public void onConfigReceived(RoamBoxConfigBean config) {
				}
			});
			wifiListReceiver.register();
		}

		loadingDialog = new RoamDialog(this, getString(R.string.loading));
		loadingDialog.show();
		requestWifiList();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			case 101:
				requestWifiList();
				break;
			case 1357:
				loadingDialog.dismiss();
				int selectedIndex = -1;
				if(!StringUtil.isEmpty(selectedWifi)){
					// indexOf gives -1 when the remembered name is not in the list; for a list of
					// A, B, C and a remembered B the index is 1.
					selectedIndex = wifiNames.indexOf(selectedWifi);
				}
				// The adapter is attached only once data exists, so the list stays empty behind
				// the loading dialog until then.
				wifiAdapter.addItems(wifiNames);
				wifiRecyclerView.setAdapter(wifiAdapter);
				wifiAdapter.selectPosition(selectedIndex);
				wifiRecyclerView.setItemAnimator(new DefaultItemAnimator());
				wifiRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_recycler_wifiselect));
				break;
			case 1358:
				// retry up to three times, five seconds apart
				if (retryCount < 3) {
					retryCount++;
					presenter.sendEmptyMessageDelayed(101, 5 * 1000);
				} else {
					loadingDialog.dismiss();
					ToastUtil.show(this, R.string.get_wifi_list_failed);
				}
				break;
		}
	}

	LinphoneChatMessage.LinphoneChatMessageListener chatMessageListener = new LinphoneChatMessage.LinphoneChatMessageListener() {
		@Override
		public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
			String message = msg.getText();
			// Only an undelivered message whose text exactly matches the get_wifis request counts;
			// the string must match the one built in requestWifiList, or lost requests would never
			// be retried.
			if (state == LinphoneChatMessage.State.NotDelivered) {
				if (message.equals("{\"method\":\"get_wifis\",\"params\":[]}")) {
					presenter.sendEmptyMessage(1358);
				}
			}
		}
		@Override
		public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage message, LinphoneContent content, LinphoneBuffer buffer) {

		}
		@Override
		public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage message, LinphoneContent content, int offset, int total, LinphoneBuffer bufferToFill) {
		}
		@Override
		public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage message, LinphoneContent content, int offset, int total) {
		}
	};

	private SelectListAdapter.OnItemClickListener wifiItemClickListener = new SelectListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			selectedWifi = wifiNames.get(position);
			Intent intent;

			// In first-time setup this screen stays open beneath the password screen and an empty
			// name is ignored; otherwise the name goes back to the caller and the screen closes.
			if(getIntent().getBooleanExtra("wifi_first_setup", false)) {
				if (selectedWifi.length() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("wifi_name", selectedWifi);
					bundle.putBoolean("wifi_first_setup", true);
					startActivityWithExtras(RoamBoxWirelessPasswordActivity.class, bundle);
				}
			}else{
				intent = new Intent();
				intent.putExtra("wifi_name", selectedWifi);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LinphoneManager.removeListener(chatMessageListener);
		// The receiver exists only on the SIP path, hence the null check.
		if (wifiListReceiver != null)
			wifiListReceiver.unregister();
	}

	private void requestWifiList() {
		if(getBySip) {
			String msg = "{\"method\":\"get_wifis\",\"params\":[]}";
			// The listener is added before sending so that a NotDelivered state for this message
			// reaches it.
			LinphoneManager.addListener(chatMessageListener);
			// The box is addressed by the configured phone and a name built from its devid; the
			// list itself comes back through wifiListReceiver, not from this call.
			LinphoneActivity.instance().sendChatMessage(RoamApplication.boxConfig.phone, "RoamBox-" + RoamApplication.boxConfig.devid, msg);
		}else{
			if(wifiSession == null){
				wifiSession = new RoamBoxCommands(getApplicationContext());
			}
			String userId = SessionManager.getInstance().getUserId();
			// Without a box configuration no request is sent; the list fails at once.
			if(RoamApplication.boxConfig == null) {
				loadingDialog.dismiss();
				ToastUtil.show(this, R.string.get_wifi_list_failed);
				return;
			}
			wifiSession.getWifis(userId, RoamApplication.boxConfig.devid, new HttpCallback(){
				@Override
				public void onSuccess(String response) {
					// The response is parsed into CommonRoamBox with a List<String> in attributes;
					// a failed parse, a missing list and an empty list all lead to 1358.
					CommonRoamBox<List<String>> resultMsg = GsonUtils.fromJson(response, new TypeToken<CommonRoamBox<List<String>>>(){});
					if (resultMsg == null || resultMsg.attributes == null || resultMsg.attributes.isEmpty()){
						presenter.sendEmptyMessage(1358);
					}else{
						wifiNames = resultMsg.attributes;
						presenter.sendEmptyMessage(1357);
					}
				}

				@Override
				public void onFailure(Map<String, ?> headers) {
					// A transport failure is treated like an empty answer, so it is retried too.
					presenter.sendEmptyMessage(1358);
				}
			});
		}
	}

	@Override
	protected void applyStatusBarColor() {
		int statusBarColor = getResources().getColor(R.color.white);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			statusBarColor = getResources().getColor(R.color.roam_color);
		}
		StatusBarUtil.setColor(this, statusBarColor);
		StatusBarUtil.setLightMode(this);
	}
}
