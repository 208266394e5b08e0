/*
 * onCreate sets the layout, initWithBundle styles the header and finds the two rows, and initData
 * hooks their clicks; initData uses the fields initWithBundle sets, so it needs them to be found
 * first.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.util.AppInfo;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;

/**
 * The app's name and version, with rows to send feedback and to share the app.
 */
public class AboutActivity extends BaseHeaderActivity {

    private TextView feedbackView;
    private TextView shareView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);
        // A white header with a green back arrow and a black title, matching the white status bar
        // set in applyStatusBarColor.
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.about), 18, getResources().getColor(R.color.black));
        TextView versionView = (TextView) findViewById(R.id.tv_about_version);
        // The version that AppInfo reports fills the version_format string.
        versionView.setText(getString(R.string.version_format, AppInfo.getAppVersion(this)));
        feedbackView = (TextView) findViewById(R.id.tv_about_feedback);
        shareView = (TextView) findViewById(R.id.tv_about_share);
    }

    @Override
    public void initData() {
        super.initData();
        feedbackView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == feedbackView) {
            // Both rows open their screen with no extras.
            startActivityWithExtras(FeedbackActivity.class, null);
        } else if (v == shareView) {
            startActivityWithExtras(ShareActivity.class, null);
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        // Light mode gives dark status-bar icons, so they stay visible on white.
        StatusBarUtil.setLightMode(this);
    }
}
