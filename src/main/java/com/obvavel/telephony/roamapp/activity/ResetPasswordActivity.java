/*
 * Walks the user through a four-step password reset: enter a phone number, enter the SMS code,
 * enter a new password, then see a finish screen. The field step and the progress bar (25, 50, 75,
 * 100) track the stage, and only one of the four layouts is visible at a time. Phone entry calls
 * checkPhoneExists, which on success calls requestCheckCode; that stores checkId and posts message
 * 3 to handler to show the code screen. A full code moves to the password screen, and
 * submitNewPassword posts message 4 for the finish screen on success. Back, from the header or the
 * hardware key, steps one stage backward or closes the activity.
 */
package com.obvavel.telephony.roamapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.obvavel.telephony.roamapp.bean.CheckCodeRDO;
import com.obvavel.telephony.roamapp.bean.MobileExistRDO;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.view.SeparatedEditText;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 * 1、输电话号码 2、输入验证码 3、输入密码 4、完成
 */
public class ResetPasswordActivity extends BaseHeaderActivity {
    //密码是否可见
    private boolean passwordVisible = false;
    //目前步骤，默认为1
    private int step = 1;
    /**
     * Header back button: from step 2 it returns to the phone screen (progress 25), from step 3 to
     * the code screen (progress 50), and from steps 1 and 4 it closes the activity. Focus is
     * removed from the input being hidden and given to the one being shown, so the keyboard
     * targets the visible field. onKeyDown repeats this exact logic, so change both together.
     */
    private View.OnClickListener backListener = new
            View.OnClickListener() {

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
    /**
     * 输入的手机号
     */
    private EditText phoneInput;
    /**
     * 输入验证码的输入
     */
    private SeparatedEditText codeInput;
    /**
     * 输入的密码
     */
    private EditText passwordInput;
    /**
     * 重新发送验证码按钮
     */
    private TextView resendButton;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 输入手机号布局
     */
    private RelativeLayout phoneLayout;
    /**
     * 手机号下一步按钮
     */
    private Button phoneNextButton;
    /**
     * 输入验证码布局
     */
    private RelativeLayout codeLayout;
    /**
     * 验证码提示
     */
    private TextView codeTip;
    /**
     * 输入密码布局
     */
    private RelativeLayout passwordLayout;
    /**
     * 切换明文密码类型按钮
     */
    private ImageView passwordToggle;
    /**
     * 完成重置密码按钮
     */
    private Button passwordNextButton;
    /**
     * 完成界面
     */
    private RelativeLayout finishLayout;
    /**
     * 完成提示
     */
    private TextView finishTip;
    /**
     * 完成后马上登录按钮
     */
    private Button finishLoginButton;

    /**
     * Trimmed number that the code screen was last shown for, set in handler case 3. During a
     * countdown, phoneNextButton compares the input with it to avoid a second code request for the
     * same number.
     */
    private String phone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    public void initWithBundle(Bundle savedInstanceState) {
        super.initWithBundle(savedInstanceState);
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.comm_back, R.drawable.nav_back_arrow_green, backListener);
        headerLayout.setLeftTextColor(getResources().getColor(R.color.roam_color), R.string.comm_back);
        headerLayout.setTitle("");
        phoneInput = (EditText) findViewById(R.id.tv_username);
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        codeInput = (SeparatedEditText) findViewById(R.id.id_identifying_code);
        passwordInput = (EditText) findViewById(R.id.id_password);
        resendButton = (TextView) findViewById(R.id.register_verificode_resend);
        progressBar = (ProgressBar) findViewById(R.id.pbar_register);
        phoneLayout = (RelativeLayout) findViewById(R.id.ll_input_phone);
        phoneNextButton = (Button) findViewById(R.id.btn_phonenum_next);
        codeLayout = (RelativeLayout) findViewById(R.id.ll_input_verifcode);
        codeTip = (TextView) findViewById(R.id.register_verificode_tip);
        passwordLayout = (RelativeLayout) findViewById(R.id.ll_input_password);
        passwordToggle = (ImageView) findViewById(R.id.iv_btn_cipherorcleartext);
        passwordNextButton = (Button) findViewById(R.id.btn_password_next);
        // Stays disabled until the password watcher in initData sees a valid password.
        passwordNextButton.setEnabled(false);
        finishLayout = (RelativeLayout) findViewById(R.id.ll_register_finish);
        finishTip = (TextView) findViewById(R.id.tv_register_finish_tip);
        finishLoginButton = (Button) findViewById(R.id.btn_register_finish_login);
    }

    @Override
    public void initData() {
        super.initData();
        resendButton.setOnClickListener(this);
        phoneNextButton.setOnClickListener(this);
        passwordNextButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        finishLoginButton.setOnClickListener(this);
        codeInput.setTextChangedListener(new SeparatedEditText.OnCodeInputListener() {
            @Override
            public void onTextChange(CharSequence charSequence) {

            }

            @Override
            public void onInputComplete(CharSequence charSequence) {
                codeLayout.setVisibility(View.GONE);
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
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every keystroke. The button color follows the enabled state: the
                // brand color when the password is valid, grey otherwise.
                if (isPasswordValid()) {
                    passwordNextButton.setEnabled(true);
                    passwordNextButton.setBackgroundColor(getResources().getColor
                            (R.color.roam_color));
                } else {
                    passwordNextButton.setEnabled(false);
                    passwordNextButton.setBackgroundColor(getResources().getColor
                            (R.color.color_D1D5DB));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * True when the trimmed password has at least six characters. Example: "  abc12 " trims to
     * "abc12", length 5, so false; "abc123" gives true. The 18-character upper limit is checked
     * only on click.
     */
    private boolean isPasswordValid() {
        String password = passwordInput.getText().toString().trim();

        return !StringUtil.isEmpty("" + password) && (password.length() > 5);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == resendButton) {
            String phone = phoneInput.getText().toString();
            if (StringUtil.isBlank(phone)) {
                ToastUtil.show(this, getString(R.string.not_null_phone_num));
                return;
            }
            if (!TextValidator.isNumeric(phone)) {
                ToastUtil.show(this, getString(R.string.not_formatted_phone_num));
                return;
            }
            // Resend restarts the whole chain: the account check runs again before a new code is
            // requested.
            checkPhoneExists(phone);
        } else if (v == phoneNextButton) {
            String phone = phoneInput.getText().toString();
            if (StringUtil.isBlank(phone)) {
                ToastUtil.show(this, getString(R.string.not_null_phone_num));
                return;
            }
            if (!TextValidator.isNumeric(phone)) {
                ToastUtil.show(this, getString(R.string.not_formatted_phone_num));
                return;
            }
            // While the 60-second countdown runs, re-entering the same number (compared after
            // trimming) skips the server and returns to the code screen through message 3. A
            // different number goes through checkPhoneExists even during the countdown.
            if (countingDown) {
                String trimmedPhone = phoneInput.getText().toString().trim();
                if (this.phone != null && this.phone.equals(trimmedPhone)) {
                    handler.sendEmptyMessage(3);
                    return;
                }
            }
            checkPhoneExists(phone);
        } else if (v == passwordNextButton) {
            // These checks use the untrimmed length, so 6 to 18 characters as typed are accepted,
            // while isPasswordValid enables the button on the trimmed length. Example: a
            // 19-character password is rejected with a toast.
            String password = passwordInput.getText().toString();
            if (StringUtil.isBlank(password)) {
                ToastUtil.show(this, getString(R.string.not_null_password));
                return;
            }
            if (password.length() < 6) {
                ToastUtil.show(this, getString(R.string.password_more_than_6));
                return;
            }
            if (password.length() > 18) {
                ToastUtil.show(this, getString(R.string.password_less_than_18));
                return;
            }
            submitNewPassword();
        } else if (v == passwordToggle) {
            // Switches between masked and plain text and swaps the icon to match. The cursor is
            // then placed at the end of the trimmed text.
            if (passwordVisible) {
                passwordVisible = false;
                passwordToggle.setImageResource(R.drawable.ic_btn_ciphertext);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().toString().trim().length());
            } else {
                passwordVisible = true;
                passwordToggle.setImageResource(R.drawable.ic_btn_cleartext);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                passwordInput.setSelection(passwordInput.getText().toString().trim().length());
            }
        } else if (v == finishLoginButton) {
            // Sets these application-wide flags before opening LinphoneActivity. This activity is
            // not finished here.
            RoamApplication.autoSync = true;
            RoamApplication.debugMode = false;
            RoamApplication.sipAccountsAdded = false;
            RoamApplication.networkAvailable = false;
            startActivity(new Intent(this, LinphoneActivity.class));
        }
    }

    /**
     * Identifier returned by checkcode_get and sent back with the reset request. It is 0 until a
     * code has been requested.
     */
    private int checkId;

    /**
     * Account id from is_mobile_exist, needed by both checkcode_get and reset_password.
     */
    private String userId;

    /**
     * 检查账号是否存在
     *
     * @param phoneNumber
     */
    private void checkPhoneExists(final String phoneNumber) {
        JSONObject json = new JSONObject();
        // Resend stays disabled while the request runs. Every path that does not go on to request
        // a code re-enables it. The reply is parsed on the callback thread and applied through
        // runOnUiThread.
        resendButton.setEnabled(false);
        try {
            json.put("phone", phoneNumber);
            HttpApiClient client = new HttpApiClient(this);
            client.post(AppConfig.BASE_URL.concat("/uc/services/is_mobile_exist"), json,
                    hashCode(), new HttpCallback() {
                        @Override
                        public void onSuccess(final String resultText) {
                            final UCResponse<MobileExistRDO> response = GsonUtils.fromJson
                                    (resultText, new TypeToken<UCResponse<MobileExistRDO>>
                                            () {
                                    });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With errorNo 0 and exist true, userId is stored and
                                    // requestCheckCode is called; with exist false, an
                                    // account-not-found toast is shown. A null reply is reported
                                    // as error 500. If errorNo is 0 but attributes is null, no
                                    // branch runs and resend stays disabled.
                                    if (response != null && response.getErrorNo() == 0) {
                                        MobileExistRDO attributes = response.getAttributes();
                                        if (attributes != null) {
                                            if (attributes.getExist()) {
                                                userId = attributes.getUserId();
                                                requestCheckCode(phoneNumber, attributes.getUserId
                                                        ());
                                            } else {
                                                ToastUtil.show(ResetPasswordActivity.this, R.string
                                                        .error_account_not_exist);
                                                resendButton.setEnabled(true);
                                            }
                                        }
                                    } else {
                                        ToastUtil.showError(ResetPasswordActivity.this, response == null ? 500
                                                : response.getErrorNo());
                                        resendButton.setEnabled(true);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Map<String, ?> errorMap) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resendButton.setEnabled(true);
                                    ToastUtil.show(ResetPasswordActivity.this, R.string.error_network);
                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            // A failure to build the JSON sends nothing, so the button is re-enabled at once.
            resendButton.setEnabled(true);
        }
    }

    /**
     * 请求发送验证码
     *
     * @param phoneNumber
     */
    private void requestCheckCode(final String phoneNumber, String userId) {
        // Posts the phone and userId to checkcode_get. The reply is parsed on the callback thread
        // and handled on the UI thread.
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phoneNumber);
            json.put("userid", userId);
            HttpApiClient client = new HttpApiClient(this);
            client.post(AppConfig.BASE_URL.concat("/uc/services/checkcode_get"), json,
                    hashCode(), new HttpCallback() {
                        @Override
                        public void onSuccess(final String resultText) {
                            final UCResponse<CheckCodeRDO> response = GsonUtils.fromJson(resultText,
                                    new TypeToken<UCResponse<CheckCodeRDO>>() {
                                    });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any running countdown is cancelled first, so only one timer
                                    // drives the resend label. The new timer starts before the
                                    // reply is checked, so after any server reply the resend
                                    // button stays disabled until onFinish, 60 seconds later.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    countDownTimer = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // countingDown is set from the ticks and cleared in
                                            // onFinish; phoneNextButton reads it. Label example:
                                            // millisUntilFinished 42500 divides to 42, giving the
                                            // resend text followed by (42).
                                            countingDown = true;
                                            resendButton.setText(getString(R.string.resend) + "(" +
                                                    millisUntilFinished / 1000 + ")");
                                        }

                                        @Override
                                        public void onFinish() {
                                            countingDown = false;
                                            resendButton.setText(R.string.register_verificode_resend);
                                            resendButton.setEnabled(true);
                                        }
                                    }.start();
                                    if (response != null && response.getErrorNo() == 0) {
                                        // checkId has to be stored before message 3, because
                                        // submitNewPassword sends it later.
                                        checkId = response.getAttributes().getCheckId();
                                        handler.sendEmptyMessage(3);
                                    } else {
                                        ToastUtil.showError(ResetPasswordActivity.this, response == null ? 500
                                                : response.getErrorNo());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Map<String, ?> errorMap) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A network failure starts no timer, so resend is enabled
                                    // again immediately.
                                    resendButton.setEnabled(true);
                                    ToastUtil.show(ResetPasswordActivity.this, R.string.error_network);
                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            resendButton.setEnabled(true);
        }
    }

    /**
     * 提交新结果
     */
    private void submitNewPassword() {
        // Sends the trimmed phone, userId, checkId, the code as typed, and the untrimmed password
        // to reset_password. Success posts message 4 for the finish screen; any error leaves the
        // user on the password step with a toast.
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phoneInput.getText().toString().trim());
            json.put("userid", userId);
            json.put("checkid", checkId);
            json.put("checkcode", codeInput.getText().toString());
            json.put("npassword", passwordInput.getText().toString());
            HttpApiClient client = new HttpApiClient(this);
            client.post(AppConfig.BASE_URL.concat("/uc/services/reset_password"), json,
                    hashCode(), new HttpCallback() {
                        @Override
                        public void onSuccess(String resultText) {
                            final UCResponse<String> response = GsonUtils.fromJson(resultText,
                                    new TypeToken<UCResponse<String>>() {
                                    });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (response != null && response.getErrorNo() == 0) {
                                        handler.sendEmptyMessage(4);
                                    } else {
                                        ToastUtil.showError(ResetPasswordActivity.this, response == null ? 500
                                                : response.getErrorNo());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Map<String, ?> errorMap) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(ResetPasswordActivity.this, R.string.error_network);
                                }
                            });
                        }
                    });
        } catch (JSONException e) {

        }
    }

    /**
     * True while the resend countdown runs; it guards the same-number shortcut in onClick.
     */
    private boolean countingDown = false;

    /**
     * Current resend countdown, kept so requestCheckCode can replace it and onDestroy can cancel
     * it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Runs step transitions on the main thread: message 3 shows the code screen and message 4
     * shows the finish screen. Both are posted from UI-thread code, either after a server reply or
     * from the same-number shortcut.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // Records the number this code screen belongs to, which the same-number
                    // shortcut compares against.
                    phone = phoneInput.getText().toString().trim();
                    String codeTipText = getString(R.string.register_verificode_tip1);
                    // The tip is built as HTML, so the number, prefixed with +86, appears in the
                    // green accent color between the two string resources.
                    String telNumberString = "<font color=#0bd3a6>+86 " +
                            phoneInput.getText().toString().trim() + "</font>";
                    String codeTipEnd = getString(R.string.register_verificode_tip2);
                    codeTipText = codeTipText + telNumberString + codeTipEnd;
                    codeTip.setText(Html.fromHtml(codeTipText));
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
                    // Step 4 has no way back: both back handlers treat it like step 1 and close
                    // the activity.
                    String finishTipText = getString(R.string.register_finish_tip1);
                    String phoneNumString = "<font color=#0bd3a6>" +
                            phoneInput.getText().toString().trim() + "</font>";
                    String finishTipEnd = getString(R.string.register_finish_tip2);
                    finishTipText = finishTipText + phoneNumString + finishTipEnd;
                    finishTip.setText(Html.fromHtml(finishTipText));
                    passwordLayout.setVisibility(View.GONE);
                    finishLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    step = 4;
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(2);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        int statusBarColor = getResources().getColor(R.color.white);
        int finalStatusBarColor;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finalStatusBarColor = getResources().getColor(R.color.roam_color);  //选择合适的颜色
        } else {
            finalStatusBarColor = statusBarColor;
        }
        StatusBarUtil.setColor(this, finalStatusBarColor);
        StatusBarUtil.setLightMode(this);
    }
}
