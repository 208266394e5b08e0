/*
 * Hosts a RoamBoxFragment in R.id.roambox_container under the shared header layout, with a light
 * status bar. The activity itself handles no clicks and builds no views of its own.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.fragment.RoamBoxFragment;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

public class RoamBoxActivity extends BaseHeaderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roambox);

        setLightStatusBar(true);

        addRoamBoxFragment();
    }

    /**
     * Adds a new RoamBoxFragment in one committed transaction. It is called from onCreate after
     * setContentView, so the container is already inflated.
     */
    private void addRoamBoxFragment() {
        RoamBoxFragment roamBoxFragment = new RoamBoxFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.roambox_container, roamBoxFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void applyStatusBarColor() {
        // No color needed
        StatusBarUtil.setColor(this, null);
        StatusBarUtil.setLightMode(this);
    }
}
