/*
 * Hosts the RoamBoxSelectTypeFragment declared in its layout and tells it to show a back button.
 * The status bar is white from Android M on and roam_color on earlier versions.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Build;
import android.os.Bundle;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.fragment.RoamBoxSelectTypeFragment;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

public class RoamBoxSelectTypeActivity extends BaseHeaderActivity {

	private RoamBoxSelectTypeFragment selectTypeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roam_box_select_type);
	}

	/**
	 * The fragment comes from the inflated layout, so this lookup depends on setContentView having
	 * already run in onCreate.
	 */
	@Override
	public void initWithBundle(Bundle bundle) {
		super.initWithBundle(bundle);
		selectTypeFragment = (RoamBoxSelectTypeFragment) getSupportFragmentManager().findFragmentById(R.id.roam_box_select_fragment);
		Bundle arguments = new Bundle();
		arguments.putBoolean("show_back_button", true);
		selectTypeFragment.applyArguments(arguments);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
