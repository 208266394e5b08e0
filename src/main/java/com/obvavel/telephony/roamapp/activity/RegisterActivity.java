/*
 * Runs a four-step phone sign-up: enter a number, type the SMS verification code, choose a
 * password, then a finish screen with a login button. Next or resend on the phone step calls
 * checkPhoneRegistered, which calls requestVerifyCode on success; that request's callback posts
 * handler messages 60 (start the resend countdown) and 3 (show the code step). A complete code
 * moves to the password step, and submitRegister sends the number, password, code and checkId. On
 * success it saves the session and reaches step 4 through showFinish. The fields step,
 * resendCountdown, lastPhone and checkId carry state between these calls, and both the header back
 * button and the back key move one step back.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.AccountExistRDO;
import com.obvavel.telephony.roamapp.bean.CheckCodeRDO;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.bean.UserRDO;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.view.SeparatedEditText;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseHeaderActivity {

    private EditText phoneInput;
    private SeparatedEditText codeInput;

    private EditText passwordInput;
    private ImageView passwordToggle;

    private TextView resendView;
    private TextView agreementView;

    private RelativeLayout phoneLayout;
    private RelativeLayout codeLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout finishLayout;

    /**
     * Seconds left before the resend link is enabled again. Handler message 60 sets it to 60 and
     * each message 2 lowers it by one. 0 means no countdown is running, which also turns off the
     * phone-step shortcut in onClick.
     */
    private int resendCountdown;
    private TextView codeTipView;
    private Button phoneNextButton;
    private ProgressBar progressBar;
    private Button passwordNextButton;
    private boolean passwordVisible = false;
    /**
     * Password captured when the register request is built, so the success callback saves the
     * value that was actually sent even if the field changes meanwhile.
     */
    private String password;
    /**
     * Check id returned by the verification-code request. submitRegister sends it with the typed
     * code, so it keeps its default 0 until a code request succeeds.
     */
    private int checkId;
    private int step = 1;// 1 phone input, 2 verificode input, 3 password input; 4 register finish
    private TextView finishTipView;
    private Button finishLoginButton;

    /**
     * 返回按钮
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        // Steps 2 and 3 each go one step back, restoring the earlier layout, focus and progress
        // (25 or 50). At step 1 or 4 the activity closes. onKeyDown repeats this logic, so both
        // must change together.
        @Override
        public void onClick(View v) {
            if (step == 2) {
                codeLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                codeInput.setFocusable(false);
                codeInput.setFocusableInTouchMode(false);
                codeInput.clearFocus();
                phoneInput.setFocusable(true);
                phoneInput.setFocusableInTouchMode(true);
                phoneInput.requestFocus();
                progressBar.setProgress(25);
                step = 1;
            } else if (step == 3) {
                passwordLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.VISIBLE);
                passwordInput.setFocusable(false);
                passwordInput.setFocusableInTouchMode(false);
                passwordInput.clearFocus();
                codeInput.setFocusable(true);
                codeInput.setFocusableInTouchMode(true);
                codeInput.requestFocus();
                progressBar.setProgress(50);
                step = 2;
            } else {
                finish();
            }

        }
    };

    /*
     * 当前请求验证码的手机号，当重发验证码时用,减少验证码调用次数
     */
    private String lastPhone = null;

    /**
     * Turns network callbacks into UI steps by message code: 2 ticks the resend countdown, 3 shows
     * the code step, 4 shows the finish step and 60 starts a fresh countdown. It is created with
     * the no-argument constructor while the activity is constructed, so it runs on that thread's
     * looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 2:
                    // Each tick lowers the count and reschedules itself a second later, and the
                    // clamp stops a stray extra tick from going negative. Example: after message
                    // 60 the label shows 60, then 59, 58 and so on. On the 60th tick, about a
                    // minute later, the count is 0, the resend label returns, the link is enabled
                    // and the chain stops.
                    resendCountdown--;
                    if (resendCountdown < 0) {
                        resendCountdown = 0;
                    }
                    if (resendCountdown == 0) {
                        resendView.setText(R.string.register_verificode_resend);
                        resendView.setEnabled(true);
                        break;
                    }
                    resendView.setText(String.format(getString(R.string.resend_code), "（" + String.valueOf(resendCountdown) + "）"));
                    sendEmptyMessageDelayed(2, 1000);
                    break;
                case 3:
                    // Remembering the number here lets a later phone-step Next with the same
                    // number skip the network requests while the countdown is still running.
                    lastPhone = phoneInput.getText().toString().trim();
                    // The tip is built as HTML so the number appears in the accent colour, always
                    // shown with a fixed +86 prefix.
                    String codeTipText = getString(R.string.register_verificode_tip1) + "<font color=#0bd3a6>" + "+86 " + phoneInput.getText().toString().trim() + "</font>" + getString(R.string.register_verificode_tip2);
                    codeTipView.setText(Html.fromHtml(codeTipText));
                    phoneLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                    phoneInput.setFocusable(false);
                    phoneInput.setFocusableInTouchMode(false);
                    phoneInput.clearFocus();
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    progressBar.setProgress(50);
                    step = 2;
                    break;
                case 4:
                    // Same HTML colouring as the code tip but without the prefix. Step 4 makes
                    // back navigation close the activity.
                    String finishTipText = getString(R.string.register_finish_tip1) + "<font color=#0bd3a6>" + phoneInput.getText().toString().trim() + "</font>" + getString(R.string.register_finish_tip2);
                    finishTipView.setText(Html.fromHtml(finishTipText));
                    passwordLayout.setVisibility(View.GONE);
                    finishLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    step = 4;
                    break;
                case 60:
                    // what is 60 here, so the countdown starts at 60 seconds. Pending ticks are
                    // removed before the new one is queued, so two chains never run at once and
                    // the count falls once per second.
                    resendCountdown = what;
                    resendView.setText(String.format(getString(R.string.resend_code), "（" + String.valueOf(resendCountdown) + "）"));
                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 1000);
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initWithBundle(Bundle bundle){
        super.initWithBundle(bundle);
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        // The header back arrow uses backListener, so it walks back through the steps instead of
        // always closing.
        headerLayout.setLeftButton(R.string.comm_back, R.drawable.nav_back_arrow_green, backListener);
        headerLayout.setLeftTextColor(getResources().getColor(R.color.roam_color), R.string.comm_back);
        headerLayout.setTitle("");

        phoneInput = (EditText) findViewById(R.id.tv_username);
        // Only the phone field starts focusable; each other input is made focusable when its step
        // is shown.
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();

        codeInput = (SeparatedEditText) findViewById(R.id.id_identifying_code);
        passwordInput = (EditText) findViewById(R.id.id_password);

        resendView = (TextView) findViewById(R.id.register_verificode_resend);
        agreementView = (TextView) findViewById(R.id.tvUserAgree);
        progressBar = (ProgressBar) findViewById(R.id.pbar_register);

        phoneLayout = (RelativeLayout) findViewById(R.id.ll_input_phone);
        phoneNextButton = (Button) findViewById(R.id.btn_phonenum_next);


        codeLayout = (RelativeLayout) findViewById(R.id.ll_input_verifcode);
        codeTipView = (TextView) findViewById(R.id.register_verificode_tip);

        passwordLayout = (RelativeLayout) findViewById(R.id.ll_input_password);
        passwordToggle = (ImageView) findViewById(R.id.iv_btn_cipherorcleartext);
        passwordNextButton = (Button) findViewById(R.id.btn_password_next);
        // Stays disabled until the password watcher sees more than five characters after trimming.
        passwordNextButton.setEnabled(false);

        finishLayout = (RelativeLayout) findViewById(R.id.ll_register_finish);
        finishTipView = (TextView) findViewById(R.id.tv_register_finish_tip);
        finishLoginButton = (Button) findViewById(R.id.btn_register_finish_login);
    }

    @Override
    public void initData(){
        super.initData();
        // This activity handles all six clicks itself; onClick tells them apart by comparing view
        // identity.
        resendView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        phoneNextButton.setOnClickListener(this);
        passwordNextButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        finishLoginButton.setOnClickListener(this);

        codeInput.setTextChangedListener(new SeparatedEditText.OnCodeInputListener() {
            @Override
            public void onInputComplete(CharSequence sequence) {
                //验证码输入完成，进入输入密码部分
                codeLayout.setVisibility(View.GONE);
                // Runs when the code view reports a complete code. The code is not checked here;
                // it is only sent later in the register request together with checkId.
                passwordLayout.setVisibility(View.VISIBLE);
                codeInput.setFocusable(false);
                codeInput.setFocusableInTouchMode(false);
                codeInput.clearFocus();
                passwordInput.setFocusable(true);
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                progressBar.setProgress(75);
                step = 3;
            }

            @Override
            public void onTextChange(CharSequence sequence) {

            }//不需要实现
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so the enabled state and colour always match the
                // current text. Example: "abcde" (5) stays grey, and "abcdef" (6) becomes enabled
                // and roam-coloured.
                if (isPasswordValid()) {
                    passwordNextButton.setEnabled(true);
                    passwordNextButton.setBackgroundColor(getResources().getColor(R.color.roam_color));
                } else {
                    passwordNextButton.setEnabled(false);
                    passwordNextButton.setBackgroundColor(getResources().getColor(R.color.color_D1D5DB));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private boolean isPasswordValid() {
        // Trims before measuring, so length > 5 means at least six characters apart from leading
        // and trailing spaces. The submit check in onClick measures the untrimmed text and also
        // caps it at 18.
        String password = passwordInput.getText().toString().trim();
        return !StringUtil.isEmpty("" + password) && password.length() > 5;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == resendView) {
            // Resend repeats the blank and numeric checks and then goes through the precheck
            // again, so every resend issues both requests.
            String phoneNum = phoneInput.getText().toString();
            if (StringUtil.isBlank(phoneNum)) {
                ToastUtil.show(this, getString(R.string.not_null_phone_num));
                return;
            }
            if (!TextValidator.isNumeric(phoneNum)) {
                ToastUtil.show(this, getString(R.string.not_formatted_phone_num));
                return;
            }
            checkPhoneRegistered();//check before request verify code
        } else if (v == agreementView) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.agreement));
            bundle.putString("url", getString(R.string.agreement_url));
            startActivityWithExtras(WebViewActivity.class, bundle);
        } else if (v == phoneNextButton) {
            String phoneNum = phoneInput.getText().toString();
            if (StringUtil.isBlank(phoneNum)) {
                ToastUtil.show(this, getString(R.string.not_null_phone_num));
                return;
            }
            if (!TextValidator.isNumeric(phoneNum)) {
                ToastUtil.show(this, getString(R.string.not_formatted_phone_num));
                return;
            }
            // Shortcut: while a countdown runs and the number matches the one the last code went
            // to, message 3 shows the code step again with no new request, so the code already
            // sent stays usable. Example: going back after 10 seconds and pressing Next with the
            // same number reopens the code step while the countdown continues from 50.
            if (resendCountdown != 0) {
                String phone = phoneInput.getText().toString().trim();

                if (lastPhone != null && lastPhone.equals(phone)) {
                    handler.sendEmptyMessage(3);
                    return;
                }
            }
            // Any other case, including a changed number, runs the precheck, which leads to a
            // fresh code request.
            checkPhoneRegistered();
        } else if (v == passwordNextButton) {
            // Length is checked on the raw text, spaces included: 6 to 18 characters pass. For
            // example, 19 characters show the password_less_than_18 toast and no request is sent.
            String pwd = passwordInput.getText().toString();
            if (StringUtil.isBlank(pwd)) {
                ToastUtil.show(this, getString(R.string.not_null_password));
                return;
            } else if (pwd.length() < 6) {
                ToastUtil.show(this, getString(R.string.password_more_than_6));
                return;
            } else if (pwd.length() > 18) {
                ToastUtil.show(this, getString(R.string.password_less_than_18));
                return;
            }

            submitRegister();
        } else if (v == passwordToggle) {
            // Changing the transformation method redraws the text and can move the cursor, so the
            // selection is put back at the end. The icon follows passwordVisible.
            if (passwordVisible) {
                passwordVisible = false;
                passwordToggle.setImageResource(R.drawable.ic_btn_ciphertext);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().toString().trim().length());
            } else {
                passwordVisible = true;
                passwordToggle.setImageResource(R.drawable.ic_btn_cleartext);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().toString().trim().length());
            }
        } else if (v == finishLoginButton) {
            // Sets these application-wide static flags to fixed values before starting
            // LinphoneActivity.
            RoamApplication.autoSync = true;
            RoamApplication.debugMode = false;
            RoamApplication.sipAccountsAdded = false;
            RoamApplication.networkAvailable = false;
            startActivity(new Intent(this, LinphoneActivity.class));
        }
    }

    private void checkPhoneRegistered() {
        // Prechecks the number; only errorNo 0 goes on to requestVerifyCode, on the UI thread. Any
        // other result shows the error and re-enables the resend link; a response that fails to
        // parse is reported as code 500.
        JSONObject jsonObject = new JSONObject();
        // The resend link stays disabled while the precheck runs. An error response or a failed
        // request re-enables it, and after a successful code request the countdown re-enables it
        // when it reaches zero.
        resendView.setEnabled(false);
        try {
            // The same untrimmed phone text is sent as both username and phone, while lastPhone
            // keeps the trimmed value.
            jsonObject.put("username", phoneInput.getText().toString());
            jsonObject.put("phone", phoneInput.getText().toString());
            HttpApiClient client = new HttpApiClient(this);
            client.post(AppConfig.BASE_URL.concat("/uc/services/register_precheck"), jsonObject, this.hashCode(), new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    final UCResponse<AccountExistRDO> response = GsonUtils.fromJson(
                            json, new TypeToken<UCResponse<AccountExistRDO>>() {
                            });

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null && response.getErrorNo() == 0) {
                                requestVerifyCode();
                            } else {
                                ToastUtil.showError(RegisterActivity.this, response == null ? 500 : response.getErrorNo());
                                resendView.setEnabled(true);
                            }
                        }
                    });

                }

                @Override
                public void onFailure(final Map<String, ?> error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(RegisterActivity.this, getString(R.string.error_network));
                            resendView.setEnabled(true);
                        }
                    });
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Starts from the session's common parameters, adds the account fields and pairs the typed
     * code with checkId from the earlier code request. On errorNo 0 it saves the login session and
     * starts the SIP login before showFinish moves to step 4. Other errors and network failures
     * only show a toast and leave the password step on screen.
     */
    private void submitRegister() {
        JSONObject jsonObject = SessionManager.getInstance().buildJsonParams();
        try {
            password = passwordInput.getText().toString();
            jsonObject.put("username", phoneInput.getText().toString());
            jsonObject.put("password", password);
            jsonObject.put("phone", phoneInput.getText().toString());
            jsonObject.put("checkid", checkId);
            jsonObject.put("checkcode", codeInput.getText().toString());

            HttpApiClient client = new HttpApiClient(this);
            client.post(AppConfig.BASE_URL.concat("/uc/services/register"), jsonObject, this.hashCode(), new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    final UCResponse<UserRDO> response = GsonUtils.fromJson(
                            json,
                            new TypeToken<UCResponse<UserRDO>>() {
                            });
                    // The session is stored with the password captured above, and the phone passed
                    // to the SIP login comes from the response attributes rather than the input
                    // field.
                    if (response != null && response.getErrorNo() == 0) {
                        //save login session
                        SessionManager.getInstance().saveLogin(response.getUserId().toString(), response.getSessionId(),
                                password, response.getAttributes());
                        SessionManager.getInstance().loginSip(response.getUserId().toString(),
                                response.getSessionId(), response.getAttributes().getPhone());
                        // showFinish goes through the handler, so the view changes run on the
                        // handler's thread even though this callback does not use runOnUiThread.
                        showFinish();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showError(RegisterActivity.this, response == null ? 500 : response.getErrorNo());
                        }
                    });

                }

                @Override
                public void onFailure(final Map<String, ?> error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(RegisterActivity.this, getString(R.string.error_network));
                        }
                    });
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Zeroing resendCountdown first turns off the phone-step shortcut until the new countdown
     * starts.
     */
    private void requestVerifyCode() {
        resendCountdown = 0;
        JSONObject jsonObject = SessionManager.getInstance().buildJsonParams();
        try {
            jsonObject.put("phone", phoneInput.getText().toString());
            HttpApiClient client = new HttpApiClient(this);
            client.post(AppConfig.BASE_URL.concat("/uc/services/checkcode_get"), jsonObject, this.hashCode(), new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    final UCResponse<CheckCodeRDO> response = GsonUtils.fromJson(
                            json,
                            new TypeToken<UCResponse<CheckCodeRDO>>() {
                            });
                    // The countdown starts whenever a response arrives, even one carrying an
                    // error, so after such an error the resend link stays disabled until the 60
                    // seconds run out. Only onFailure re-enables it at once.
                    handler.sendEmptyMessage(60);
                    if (response != null && response.getErrorNo() == 0) {
                        // The check id is stored before message 3, so it is already set when the
                        // code step appears and the user can go on to submit.
                        checkId = response.getAttributes().getCheckId();
                        handler.sendEmptyMessage(3);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showError(RegisterActivity.this, response == null ? 500 : response.getErrorNo());
                        }
                    });

                }

                @Override
                public void onFailure(final Map<String, ?> error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(RegisterActivity.this, getString(R.string.error_network));
                            resendView.setEnabled(true);
                        }
                    });
                }
            });
        } catch (JSONException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown chain; otherwise each pending tick would keep rescheduling itself
        // and updating views of a destroyed activity.
        handler.removeMessages(2);
    }

    /**
     * Posts message 4 instead of changing views directly, so it can be called from the register
     * callback.
     */
    public void showFinish() {
        handler.sendEmptyMessage(4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super.onKeyDown, so at steps 2 and 3 it moves one
        // step back like backListener instead of closing. At steps 1 and 4 it calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (step == 2) {
                codeLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                codeInput.setFocusable(false);
                codeInput.setFocusableInTouchMode(false);
                codeInput.clearFocus();
                phoneInput.setFocusable(true);
                phoneInput.setFocusableInTouchMode(true);
                phoneInput.requestFocus();
                progressBar.setProgress(25);
                step = 1;
            } else if (step == 3) {
                passwordLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.VISIBLE);
                passwordInput.setFocusable(false);
                passwordInput.setFocusableInTouchMode(false);
                passwordInput.clearFocus();
                codeInput.setFocusable(true);
                codeInput.setFocusableInTouchMode(true);
                codeInput.requestFocus();
                progressBar.setProgress(50);
                step = 2;
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void applyStatusBarColor() {
        // Light status-bar icons are a platform feature from API 23, so below that the bar is
        // given the roam colour instead of white.
        int statusColor = getResources().getColor(R.color.white);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusColor = getResources().getColor(R.color.roam_color);
        }
        StatusBarUtil.setColor(RegisterActivity.this, statusColor);
        StatusBarUtil.setLightMode(this);
    }

}
