/*
 * Inflates fragment_discover, and in initWithSavedState casts its host to MainTabActivity and
 * finds the title view. Its other overrides only call BaseFragment. The cast means the host must
 * be a MainTabActivity, or a ClassCastException is thrown.
 */
package com.obvavel.telephony.roamapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.MainTabActivity;
import com.obvavel.telephony.roamapp.base.BaseFragment;

public class DiscoverFragment extends BaseFragment {
    private TextView titleView;
    private MainTabActivity hostActivity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void initWithSavedState(Bundle savedInstanceState) {
        super.initWithSavedState(savedInstanceState);
        hostActivity = (MainTabActivity) getBaseActivity();
        titleView = findViewById(R.id.tv_title);
    }


    @Override
    public void initWithBundle(Bundle bundle) {

    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
