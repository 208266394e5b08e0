/*
 * Reuses the parent's form and save request, adding a header button that toggles a popup of WAN
 * protocols. It also overrides onSaved so a save returns to the previous page instead of
 * continuing setup. Choosing DHCP or static address finishes this page and opens the matching edit
 * page; the PPPoE and cancel entries only close the popup. The popup is built once and kept in
 * protocolPopup. While it shows, the header's right button is disabled, and the dismiss listener
 * enables it again.
 */
package com.obvavel.telephony.roamapp.activity;

import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.util.ArrowAnimUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;

/**
 * Edits the box's PPPoE account from the box page. The header's "change type" popup switches to
 * the DHCP or static address page; a save closes the page and has the box list reload.
 */
public class RoamBoxPPPoEEditActivity extends RoamBoxPPPoEActivity {

	private PopupWindow protocolPopup;

	@Override
	public void initViews() {
		// The parent sets up the fields and save button first; this only adds the right-hand
		// header action.
		super.initViews();
		headerLayout.setRightSubmitTextColor(getResources().getColor(R.color.roam_color));
		headerLayout.setRightSubmit(R.string.change_protocol, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (protocolPopup != null && protocolPopup.isShowing()) {
					protocolPopup.dismiss();
				} else {
					// The popup hangs from the status-bar view, so it opens below the top of the
					// screen.
					showProtocolPopup(findViewById(R.id.view_comm_status_bar));
				}
			}
		});
	}

	@Override
	protected void onSaved() {
		// Only sets a flag that is read elsewhere; this page does not reload anything itself.
		RoamApplication.touchListChanged = true;
		ToastUtil.show(this, getString(R.string.config_save_success));
		finish();
	}

	private void showProtocolPopup(View parent) {
		// Built on first use only; later calls reuse the same window and listeners.
		if (protocolPopup == null) {
			View popupView = LayoutInflater.from(this).inflate(R.layout.pop_change_protocol, null);
			// PPPoE is the current mode here, so its entry is highlighted and only closes the popup.
			TextView pppoeView = (TextView) popupView.findViewById(R.id.tv_pop_pppoe);
			pppoeView.setTextColor(getResources().getColor(R.color.roam_color));
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every entry closes the popup first, which also re-enables the header button
					// through the dismiss listener.
					protocolPopup.dismiss();
					if (v.getId() == R.id.tv_pop_dhcp) {
						// startActivityAndFinish removes this page, so back from the new page
						// skips it.
						startActivityAndFinish(RoamBoxAutoInternetEditActivity.class, null);
					} else if (v.getId() == R.id.tv_pop_static_address) {
						startActivityAndFinish(RoamBoxStaticIpEditActivity.class, null);
					}
				}
			};
			pppoeView.setOnClickListener(listener);
			popupView.findViewById(R.id.tv_pop_dhcp).setOnClickListener(listener);
			popupView.findViewById(R.id.tv_pop_static_address).setOnClickListener(listener);
			popupView.findViewById(R.id.tv_pop_cancel).setOnClickListener(listener);
			// Full-screen and focusable, so the popup takes touches and back presses while it is
			// open.
			protocolPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			protocolPopup.setOutsideTouchable(true);
			protocolPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					headerLayout.setRightEnabled(true);
				}
			});
		}
		// Skipped when already showing, so the arrow is not rotated twice and the button is not
		// disabled twice.
		if (!protocolPopup.isShowing()) {
			ArrowAnimUtil.rotate(1, -90, this);
			PopupWindowCompat.showAsDropDown(protocolPopup, parent, 0, 0, Gravity.RIGHT);
			headerLayout.setRightEnabled(false);
		}
	}
}
