/*
 * Offers a choice between the 2G and 4G RoamBox guides. initWithSavedState finds the back button
 * and the two type labels, calls initHeader, shows the back button and sends all three clicks to
 * onClick. onClick finishes the host activity on back, or starts the matching guide activity with
 * no extras.
 */
package com.obvavel.telephony.roamapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.RoamBoxGuide2gActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxGuide4gActivity;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseFragment;

/**
 * RoamBox配置选择
 */

public class RoamBoxSelectTypeFragment extends BaseFragment {
    private Button backButton;
    private TextView type2gText, type4gText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_roambox_select_type;
    }

    @Override
    public void initWithSavedState(Bundle savedInstanceState) {
        super.initWithSavedState(savedInstanceState);
        backButton = findViewById(R.id.id_toback);
        type2gText = findViewById(R.id.tv_type_2g);
        type4gText = findViewById(R.id.tv_type_4g);
        initHeader();
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        type2gText.setOnClickListener(this);
        type4gText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id without calling super.onClick. The casts need the host to be a
        // BaseActivity, and any other id does nothing.
        switch (v.getId()) {
            case R.id.id_toback:
                getActivity().finish();
                break;
            case R.id.tv_type_2g:
                ((BaseActivity) getActivity()).startActivityWithExtras(RoamBoxGuide2gActivity.class, null);
                break;
            case R.id.tv_type_4g:
                ((BaseActivity) getActivity()).startActivityWithExtras(RoamBoxGuide4gActivity.class, null);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }
}
