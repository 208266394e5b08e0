/*
 * Shows a saving dialog and, seven seconds later, reveals the completion content and a done button
 * in the header. No request is made here: message 1312 only schedules that timed reveal. Both the
 * page button and the header done button close the setup flow in the same order. They refresh
 * LinphoneService's touch models when the service is ready, set reloadBoxList, open
 * RoamBoxActivity, finish the listed setup screens by class, and finish this one. The page button
 * starts RoamBoxActivity with CLEAR_TOP, while the header button uses startActivityNewTask. A 1313
 * message closes the dialog with a reboot-failed toast.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.helper.ActivityStack;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;

import org.linphone.LinphoneService;

/**
 * 保存配置完成
 */
public class RoamBoxCompleteActivity extends BaseHeaderActivity {
    private LinearLayout contentLayout;
    private TextView goButton;
    private RoamBoxSettingDialog savingDialog;
    /**
     * Read from the "type_4g" extra, which defaults to false when the extra is absent.
     */
    private boolean is4g;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_complete);
    }

    @Override
    public void initViews() {
        //设置标题栏属性
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.save_configuration), 18, getResources()
                .getColor(R.color.black));

        contentLayout = (LinearLayout) findViewById(R.id.layout_complete);
        goButton = (TextView) findViewById(R.id.tv_go_roam_box);
        goButton.setOnClickListener(this);

        is4g = getIntent().getBooleanExtra("type_4g", false);
        savingDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
        savingDialog.show();
        // Switches the dialog to its roam-setting state right after it is shown.
        savingDialog.setState(savingDialog.STATE_ROAM_SET);

        // Routes the start of the save step through onMessage, which schedules the reveal.
        presenter.sendEmptyMessage(1312);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_roam_box) {
            // The model refresh is skipped when the service is not ready, but reloadBoxList is
            // still set.
            if (LinphoneService.isReady()) {
                LinphoneService.instance().requestMyTouchDBModels(SessionManager.getInstance
                        ().getUserId(), SessionManager.getInstance().getSessionId());
            }
            RoamApplication.reloadBoxList = true;
            Intent intent = new Intent(this, RoamBoxActivity.class);
            // CLEAR_TOP closes any activities above an existing RoamBoxActivity in the task and
            // brings that instance forward, rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishes each setup screen by class, so going back from the box list cannot land in
            // the finished flow.
            ActivityStack.finishActivityOfClass(RoamBoxSelectTypeActivity.class);
            ActivityStack.finishActivityOfClass(RoamBoxGuide2gActivity.class);
            ActivityStack.finishActivityOfClass(RoamBoxGuide4gActivity.class);
            ActivityStack.finishActivityOfClass(RoamBoxBluetoothScanActivity.class);
            ActivityStack.finishActivityOfClass(RoamBoxWirelessRelayActivity.class);
            ActivityStack.finishActivityOfClass(RoamBoxWirelessRelayEditActivity.class);
            ActivityStack.finishActivityOfClass(SelectWiFiActivity.class);
            ActivityStack.finishActivityOfClass(RoamBoxWirelessPasswordActivity.class);
            ActivityStack.finishActivityOfClass(RoamBoxHotspotSettingActivity.class);
            ActivityStack.finishActivityOfClass(RoamBoxPhoneSettingActivity.class);

            finish();
        }
    }


    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1312:
                //保存配置
                presenter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        headerLayout.setTitle(getString(R.string.config_complete));
                        contentLayout.setVisibility(View.VISIBLE);
                        savingDialog.dismiss();
                        // Hides the right slot, then sets the done button with roam_color text;
                        // the same end-of-flow steps as onClick follow.
                        headerLayout.setRightVisible(false);
                        headerLayout.setRightButton(getResources().getColor(R.color.roam_color),
                                R.string.done, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (LinphoneService.isReady()) {
                                            LinphoneService.instance().requestMyTouchDBModels
                                                    (SessionManager.getInstance().getUserId(),
                                                            SessionManager.getInstance()
                                                                    .getSessionId());
                                        }
                                        RoamApplication.reloadBoxList = true;
                                        startActivityNewTask(RoamBoxActivity.class, null);
                                        ActivityStack.finishActivityOfClass(RoamBoxSelectTypeActivity.class);
                                        ActivityStack.finishActivityOfClass(RoamBoxGuide2gActivity.class);
                                        ActivityStack.finishActivityOfClass(RoamBoxGuide4gActivity.class);
                                        ActivityStack.finishActivityOfClass(RoamBoxBluetoothScanActivity.class);
                                        ActivityStack.finishActivityOfClass(RoamBoxWirelessRelayActivity.class);
                                        ActivityStack.finishActivityOfClass(RoamBoxWirelessRelayEditActivity.class);
                                        ActivityStack.finishActivityOfClass(SelectWiFiActivity.class);
                                        ActivityStack.finishActivityOfClass(RoamBoxWirelessPasswordActivity.class);
                                        ActivityStack.finishActivityOfClass(RoamBoxHotspotSettingActivity.class);
                                        ActivityStack.finishActivityOfClass(RoamBoxPhoneSettingActivity.class);

                                        finish();
                                    }
                                });
                    }
                }, 7000L);
                break;
            case 1313:
                //重启失败
                savingDialog.dismiss();
                ToastUtil.show(this, R.string.reboot_failed);
                break;
        }
    }

    @Override
    protected void applyStatusBarColor() {
        int statusBarColor = getResources().getColor(R.color.white);
        // Below API 23 the bar uses roam_color instead of white, because dark status-bar icons
        // need API 23.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            statusBarColor = getResources().getColor(R.color.roam_color);
        }
        StatusBarUtil.setColor(this, statusBarColor);
        StatusBarUtil.setLightMode(this);
    }
}
