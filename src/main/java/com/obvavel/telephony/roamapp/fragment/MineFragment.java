/*
 * Shows the signed-in user's phone number and avatar, and sends taps on its rows, plus messages
 * from BaseFragment, to other screens through the host tab activity. Views are bound in
 * initWithSavedState and listeners are attached in initData, so initData must run after it. The
 * profile data is read again on every onResume instead of once.
 */
package com.obvavel.telephony.roamapp.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.AboutActivity;
import com.obvavel.telephony.roamapp.activity.MainTabActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxSelectTypeActivity;
import com.obvavel.telephony.roamapp.activity.SettingActivity;
import com.obvavel.telephony.roamapp.activity.UserInfoActivity;
import com.obvavel.telephony.roamapp.base.BaseFragment;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.LoginInfo;
import com.obvavel.telephony.roamapp.dialog.RoamDialog;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.view.RoundImageView;

public class MineFragment extends BaseFragment {


    /**
     * Set by a cast in initWithSavedState, so this fragment works only when its host is a
     * MainTabActivity; any other host throws ClassCastException.
     */
    private MainTabActivity hostActivity;
    private RoamDialog loadingDialog;

    private TextView usernameView;
    private RoundImageView avatarImage;

    private TextView myRoamView;
    private TextView settingView;
    private TextView aboutView;
    private TextView versionView;

    private LinearLayout userInfoEditLayout;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void initWithSavedState(Bundle savedInstanceState) {
        super.initWithSavedState(savedInstanceState);
        hostActivity = (MainTabActivity) getBaseActivity();

        usernameView = findViewById(R.id.tv_username);

        avatarImage = findViewById(R.id.id_circle_image);

        myRoamView = findViewById(R.id.tv_my_roam);
        settingView = findViewById(R.id.tv_setting);
        aboutView = findViewById(R.id.tv_about);
        versionView = findViewById(R.id.tv_appversion);
        versionView.setText("");

        userInfoEditLayout = findViewById(R.id.ll_userinfo_edit);
        // The null check keeps one dialog instance if initWithSavedState runs again for the same
        // fragment object.
        if (loadingDialog == null) {
            loadingDialog = new RoamDialog(getActivity(), getString(R.string.connecting));
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Passing this means BaseFragment is a View.OnClickListener, so every tap reaches onClick.
        // These calls need the fields bound in initWithSavedState, or they throw
        // NullPointerException.
        myRoamView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        userInfoEditLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so that changes made in UserInfoActivity show on return. With no
        // login info the label keeps its previous text.
        LoginInfo loginInfo = SessionManager.getInstance().getLoginInfo();
        if (null != loginInfo) {
            usernameView.setText(loginInfo.getPhone());
        }

        // The avatar is stored per user id. A null URI falls back to the bundled default, so a
        // picture from an earlier user is not left on screen.
        Uri uri = AppPreferences.getAvatarUri(getContext(), SessionManager.getInstance().getUserId());
        if (null != uri) {
            avatarImage.setImageURI(uri);
        } else {
            avatarImage.setImageResource(R.drawable.avatar_default);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on view id and opens every target with null extras. Ids with no branch do
        // nothing here after super has handled them.
        int id = v.getId();
        if (id == R.id.ll_userinfo_edit) {
            hostActivity.startActivityWithExtras(UserInfoActivity.class, null);
        } else if (id == R.id.tv_my_roam) {
            hostActivity.startActivityWithExtras(RoamBoxActivity.class, null);
        } else if (id == R.id.tv_setting) {
            hostActivity.startActivityWithExtras(SettingActivity.class, null);
        } else if (id == R.id.tv_about) {
            hostActivity.startActivityWithExtras(AboutActivity.class, null);
        }
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        // A message with what 1305 opens the roam box list and one with 1405 opens the type
        // selection screen. Every other code is left to super.
        switch (msg.what) {
            case 1305:
                hostActivity.startActivityWithExtras(RoamBoxActivity.class, null);
                break;
            case 1405:
                hostActivity.startActivityWithExtras(RoamBoxSelectTypeActivity.class, null);
                break;
            default:
                break;
        }

    }

}
