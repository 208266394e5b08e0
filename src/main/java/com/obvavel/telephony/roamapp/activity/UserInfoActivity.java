/*
 * Fills the profile screen from SessionManager and the LoginInfo preferences, and lets the user
 * change only the gender. The gender row sends the current text to SexEditActivity as extra
 * "gender". An OK result with data saves the returned value before showing it, so the preference
 * and the screen agree. The address row stays hidden unless a non-blank address is stored.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.SharedPrefsUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.view.RoundImageView;

/**
 * The user's avatar, phone, gender and (when one is saved) address. The gender row opens
 * SexEditActivity; the picked gender is saved under LoginInfo/gender.
 */
public class UserInfoActivity extends BaseHeaderActivity {

    /**
     * The only request code here; onActivityResult checks it before reading the "gender" extra.
     */
    private static final int REQUEST_GENDER = 1;

    private View genderRow;
    private TextView genderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        super.initWithBundle(bundle);
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.user_info), 18, getResources().getColor(R.color.black));
        SessionManager session = SessionManager.getInstance();
        RoundImageView avatarView = (RoundImageView) findViewById(R.id.iv_user_avatar);
        // The avatar is stored per user id; with none, the layout's own image stays.
        Uri avatar = AppPreferences.getAvatarUri(this, session.getUserId());
        if (avatar != null) {
            avatarView.setImageURI(avatar);
        }
        ((TextView) findViewById(R.id.tv_user_phone)).setText(session.getPhone());
        genderRow = findViewById(R.id.ll_user_gender);
        genderView = (TextView) findViewById(R.id.tv_user_gender);
        // Shows whatever is stored under LoginInfo/gender; nothing here sets a default.
        genderView.setText(SharedPrefsUtils.getString(this, "LoginInfo", "gender"));
        String address = SharedPrefsUtils.getString(this, "LoginInfo", "address");
        // Blank or missing addresses leave the row in its layout visibility.
        if (StringUtil.isNotBlank(address)) {
            ((TextView) findViewById(R.id.tv_user_address)).setText(address);
            findViewById(R.id.ll_user_address).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        genderRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == genderRow) {
            Bundle extras = new Bundle();
            // The shown text, not the stored preference, is passed on; the two match after any
            // save made here.
            extras.putString("gender", genderView.getText().toString());
            startActivityForResultWithExtras(SexEditActivity.class, REQUEST_GENDER, extras);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel, or a result without data, leaves both the preference and the screen unchanged.
        if (requestCode == REQUEST_GENDER && resultCode == RESULT_OK && data != null) {
            String gender = data.getStringExtra("gender");
            // Saved before display, so the value survives even if the screen is closed right away.
            SharedPrefsUtils.putPref(this, "LoginInfo", "gender", gender);
            genderView.setText(gender);
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setLightMode(this);
    }
}
