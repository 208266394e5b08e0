/*
 * Shows a tip dialog about the 4G box on arrival. When next is tapped, it makes sure Bluetooth is
 * on before opening the Bluetooth scan screen. If Bluetooth is off, it asks the system to enable
 * it with request code 2001, and onActivityResult continues to the scan only when that request
 * returns RESULT_OK.
 */
package com.obvavel.telephony.roamapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

public class RoamBoxGuide4gActivity extends BaseHeaderActivity {

    private TextView nextText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_guide_4g);
        initView();
    }

    private void initView() {
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text,
                R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.connect_roam_box),
                18, getResources().getColor(R.color.black));

        nextText = (TextView) findViewById(R.id.tv_next);
        nextText.setOnClickListener(this);

        TipDialog tipDialog = new TipDialog(this,
                getString(R.string.roam_box_4g_dialog_title),
                getString(R.string.roam_box_4g_dialog_message));

        tipDialog.setRightButton(getString(R.string.got_it), null);
        // The dialog is shown each time onCreate runs; its got-it button gets a null listener.
        tipDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                if (BLEClientManager.getInstance().isBluetoothEnabled()) {
                    startActivityWithExtras(RoamBoxBluetoothScanActivity.class, null);
                } else {
                    // 2001 ties this request to the check in onActivityResult.
                    BLEClientManager.getInstance().requestEnableBluetooth(this, 2001);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: any other request code, or a result other than RESULT_OK such as
        // declining to turn Bluetooth on, leaves the user on this page.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            startActivityWithExtras(RoamBoxBluetoothScanActivity.class, null);
        }
    }

    @Override
    protected void applyStatusBarColor() {
        int color = getResources().getColor(R.color.white);
        // Same status bar rule as the other guide screens: roam_color below Android M, white from
        // M on.
        int statusColor = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? getResources().getColor(R.color.roam_color) : color;
        StatusBarUtil.setColor(this, statusColor);
        StatusBarUtil.setColor(this, null);
    }
}
