/*
 * Checks the form, posts the credentials as JSON and handles the reply on the UI thread in
 * onLoginReply. The login button is disabled while a request is in flight and re-enabled by
 * onLoginReply on every outcome, so only one login runs at a time. Both HTTP callbacks end in
 * onLoginReply; a failure passes null. On success the session is saved before the SIP login
 * starts, several RoamApplication flags are reset, and the tabs screen replaces this one.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.bean.UserRDO;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.will.http.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Phone number and password sent to /uc/services/login. A good login is saved as RegisterActivity
 * saves one (session, then the SIP account of the phone) and opens the tabs in a new task; a
 * refused one shows the server's error. Links lead to registration and password reset.
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView registerView;
    private TextView resetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        super.initViews();
        phoneInput = (EditText) findViewById(R.id.et_login_phone);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerView = (TextView) findViewById(R.id.tv_login_register);
        resetView = (TextView) findViewById(R.id.tv_login_forget_password);
    }

    @Override
    public void initData() {
        super.initData();
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        resetView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == registerView) {
            startActivityWithExtras(RegisterActivity.class, null);
        } else if (v == resetView) {
            startActivityWithExtras(ResetPasswordActivity.class, null);
        } else if (v == loginButton) {
            String phone = phoneInput.getText().toString().trim();
            // Only the phone is trimmed; spaces in the password are kept and sent as typed.
            String password = passwordInput.getText().toString();
            // The phone must have visible characters, while the password only has to be non-empty,
            // so a password of spaces passes.
            if (StringUtil.isBlank(phone)) {
                ToastUtil.show(this, R.string.not_null_phone_num);
            } else if (StringUtil.isEmpty(password)) {
                ToastUtil.show(this, R.string.not_null_password);
            } else {
                login(phone, password);
            }
        }
    }

    private void login(String phone, final String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", phone);
            json.put("password", password);
            // The server's versionName field carries SessionManager's user agent.
            json.put("versionName", SessionManager.getInstance().getUserAgent());
        } catch (JSONException e) {
            // Returning here happens before the button is disabled, so the form stays usable.
            return;
        }
        loginButton.setEnabled(false);
        // hashCode() tags the request with this activity as its request code.
        new HttpApiClient(this).post(AppConfig.BASE_URL.concat("/uc/services/login"), json, hashCode(), new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                // Parsing runs on the callback's thread; only the UI work is moved to the main
                // thread.
                final UCResponse<UserRDO> response = GsonUtils.fromJson(body, new TypeToken<UCResponse<UserRDO>>() {
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The password is captured from the form because the reply does not carry
                        // it, and saveLogin stores it.
                        onLoginReply(response, password);
                    }
                });
            }

            @Override
            public void onFailure(Map<String, ?> errors) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginReply(null, password);
                    }
                });
            }
        });
    }

    /** A null reply means the server could not be reached or answered nonsense. */
    private void onLoginReply(UCResponse<UserRDO> response, String password) {
        loginButton.setEnabled(true);
        if (response == null) {
            ToastUtil.show(this, R.string.error_network);
            return;
        }
        // A reply that arrives but carries a non-success code shows the server's own error, not
        // the network message.
        if (!HttpApiClient.isSuccessCode(response.getErrorNo())) {
            ToastUtil.showError(this, response.getErrorNo());
            return;
        }
        SessionManager session = SessionManager.getInstance();
        // The session is saved before loginSip, using the ids from the same reply and the phone
        // from its attributes.
        session.saveLogin(response.getUserId(), response.getSessionId(), password, response.getAttributes());
        session.loginSip(response.getUserId(), response.getSessionId(), response.getAttributes().getPhone());
        // These four flags are reset to the same values on every successful login, whatever the
        // previous session left behind.
        RoamApplication.autoSync = true;
        RoamApplication.debugMode = false;
        RoamApplication.sipAccountsAdded = false;
        RoamApplication.networkAvailable = false;
        setResult(RESULT_OK);
        // The tabs screen opens in a new task and this activity finishes, so back does not return
        // to the login form.
        startActivityNewTask(LinphoneActivity.class, null);
        finish();
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setLightMode(this);
    }
}
