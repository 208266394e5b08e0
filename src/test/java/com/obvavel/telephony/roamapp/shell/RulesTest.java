/*
 * Checks the rules underneath the account flows one unit at a time. These are the phone and
 * password checks in TextValidator, the error text ToastUtil picks for each server error number,
 * what SessionManager saves and signs requests with, and how the login, register and reset screens
 * behave when the server is unreachable, replies with text that is not JSON, or refuses. Some
 * tests point AppConfig.BASE_URL elsewhere or make the test server garble one path, and the @After
 * method puts both back so later tests reach the real test server. Several helpers are shared from
 * AccountTest.
 */
package com.obvavel.telephony.roamapp.shell;

import static com.obvavel.telephony.roamapp.shell.AccountTest.PHONE;
import static com.obvavel.telephony.roamapp.shell.AccountTest.open;
import static com.obvavel.telephony.roamapp.shell.AccountTest.shown;
import static com.obvavel.telephony.roamapp.shell.AccountTest.submitLogin;
import static com.obvavel.telephony.roamapp.shell.AccountTest.toast;
import static com.obvavel.telephony.roamapp.shell.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.LoginActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.CommonModel;
import com.obvavel.telephony.roamapp.bean.Result;
import com.obvavel.telephony.roamapp.bean.UserRDO;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.SharedPrefsUtils;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.ToastUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/** The rules the account jobs rest on: input checks, error texts, the saved session, failed requests. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The Robolectric application, used here for string resources, toasts, shared preferences and
     * started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void pointAtTheServerAgain() {
        // Restores only when a server exists; a test that never started one has nothing to reset.
        if (Start.server != null) {
            AppConfig.BASE_URL = Start.server.url();
            Start.server.unparsablePath = null;
        }
    }

    @Test
    public void phoneNumbersAndPasswordStrength() {
        // A leading plus before digits is accepted, but a plus alone, a dash inside the number, or
        // an empty string is not numeric.
        assertTrue(TextValidator.isNumeric("+8613900001111"));
        assertFalse(TextValidator.isNumeric("+"));
        assertFalse(TextValidator.isNumeric("139-0000"));
        assertFalse(TextValidator.isNumeric(""));

        // Strength follows how many character classes appear. One class (only digits, only letters
        // or only symbols) gives the first label, two classes give the second, and letters, digits
        // and a symbol together, as in abc12!, give the third.
        String[] passwords = {"123456", "abcdef", "!@#$%^", "abc!@#", "123!@#", "abc123", "abc12!"};
        String[] strengths = {"弱", "弱", "弱", "中", "中", "中", "强"};
        for (int i = 0; i < passwords.length; i++) {
            // The password itself is the assertion message, so a failure names the input that
            // broke.
            assertEquals(passwords[i], strengths[i], TextValidator.getPasswordStrength(passwords[i]));
        }
    }

    @Test
    public void everyServerErrorNumberShowsItsOwnText() {
        // 1011 and 1012 share the wrong-password text and 500 gives the server text. 0 and 4242
        // both give the unknown-error text, which covers numbers that have no text of their own.
        int[] codes = {1000, 1005, 1006, 1011, 1012, 1021, 1100, 1101, 500, 0, 4242};
        int[] texts = {R.string.error_account_exist, R.string.error_invalid_verification_code, R.string.error_verificode_resend,
                R.string.error_password, R.string.error_password, R.string.error_account_not_exist, R.string.error_invalid_parameter,
                R.string.session_invalid, R.string.error_server, R.string.error_unknown, R.string.error_unknown};
        for (int i = 0; i < codes.length; i++) {
            ToastUtil.showError(app, codes[i]);
            // The code is the assertion message, so a failure names the error number whose text
            // was wrong.
            assertEquals(String.valueOf(codes[i]), app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theSavedSessionSignsRequestsAndHoldsTheSipAccounts() throws Exception {
        SessionManager session = SessionManager.getInstance();
        // The user is built from JSON as a server reply would be, so the field names Gson maps are
        // exercised as well.
        UserRDO user = new Gson().fromJson("{\"username\":\"13900003333\",\"tenantid\":2,\"type\":1,\"status\":0}", UserRDO.class);
        session.saveLogin("10001", "s1", "secret1", user);
        assertEquals("13900003333", session.getPhone());
        assertEquals(2, session.getTenantId());
        // saveLogin also writes record_sync as 1 into the LoginInfo preferences; the default of -1
        // would show the key was never written.
        assertEquals(1, SharedPrefsUtils.getInt(app, "LoginInfo", "record_sync", -1));
        // The expected header is the Basic scheme for user id 10001 and session s1. TabsTest
        // builds the same form from the live session to check the work page's token.
        assertEquals("Basic MTAwMDE6czE=", session.getAuthorizationHeader());
        JSONObject params = session.buildJsonParams();
        assertEquals("10001", params.getString("userid"));
        assertEquals("s1", params.getString("sessionid"));
        assertEquals("RoamPhone/1.0", params.getString("versionName"));

        // Logging the same SIP phone in twice adds one proxy config, not two, and a second phone
        // adds another, for two in total. Removing that phone then leaves only the first.
        session.loginSip("10001", "s1", "13900003333");
        session.loginSip("10001", "s1", "13900003333");
        session.loginSip("10001", "s1", "13900004444");
        assertEquals(2, LinphoneManager.getLc().getProxyConfigList().length);
        session.removeSipAccount("13900004444");
        assertEquals(1, LinphoneManager.getLc().getProxyConfigList().length);
        assertTrue(LinphoneManager.getLc().getProxyConfigList()[0].getIdentity().startsWith("sip:13900003333@"));
    }

    @Test
    public void anUnreachableServerShowsANetworkErrorAndLeavesTheScreenUsable() throws Exception {
        Activity login = Start.launch();
        Activity register = open(login, R.id.tv_login_register);
        // BASE_URL is redirected only after both screens exist, so just their requests fail. It
        // points at a local port the test expects nothing to answer on.
        AppConfig.BASE_URL = "http://127.0.0.1:1";

        submitLogin(login, PHONE, "secret1");
        assertEquals(app.getString(R.string.error_network), toast());
        // A failed request must leave the login button enabled, or the user could never retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        type(register, R.id.tv_username, PHONE);
        register.findViewById(R.id.btn_phonenum_next).performClick();
        assertEquals(app.getString(R.string.error_network), toast());
        assertTrue(register.findViewById(R.id.register_verificode_resend).isEnabled());
    }

    @Test
    public void registerRepliesThatAreNoJsonShowAServerError() throws Exception {
        Start.startHosts();
        // register_precheck here and is_mobile_exist for reset are the first checks their screens
        // send, before checkcode_get.
        unreadableRepliesShowAServerError(R.id.tv_login_register, "register_precheck", "register");
    }

    @Test
    public void resetRepliesThatAreNoJsonShowAServerError() throws Exception {
        Start.startHosts();
        Start.server.addUser(PHONE, "oldpass1");
        unreadableRepliesShowAServerError(R.id.tv_login_forget_password, "is_mobile_exist", "reset_password");
    }

    /** Opens the screen by its link on the login screen; each of its replies, unreadable in turn, shows the server error. */
    private void unreadableRepliesShowAServerError(int link, String check, String submit) throws Exception {
        // The loop presses next three times: first with the check path garbled, then with
        // checkcode_get garbled, then with nothing garbled, after which the code input must
        // appear. Each garbled reply must give the server-error toast.
        Activity screen = open(Start.launch(), link);
        ShadowToast.reset();
        type(screen, R.id.tv_username, PHONE);
        for (String path : new String[]{check, "checkcode_get", null}) {
            // A null path clears the garbling so the last press goes through normally.
            Start.server.unparsablePath = path == null ? null : "/uc/services/" + path;
            screen.findViewById(R.id.btn_phonenum_next).performClick();
            if (path != null) {
                assertEquals(path, app.getString(R.string.error_server), toast());
            }
        }
        Start.waitFor(() -> shown(screen, R.id.ll_input_verifcode));
        type(screen, R.id.id_identifying_code, Start.server.lastCheckCode(PHONE));
        type(screen, R.id.id_password, "newpass2");
        // With code and password typed, only the final submit path is garbled.
        Start.server.unparsablePath = "/uc/services/" + submit;
        screen.findViewById(R.id.btn_password_next).performClick();
        assertEquals(app.getString(R.string.error_server), toast());
    }

    @Test
    public void aServerModelWithAResultCanBeSerialized() throws Exception {
        CommonModel model = new CommonModel();
        model.result = new Result<String>();
        // Java serialization throws NotSerializableException if any reachable field, including the
        // generic Result, cannot be serialized, so finishing without an exception is the check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(model);
    }

    @Test
    public void refusalsShowTheServersErrorAndAnEndedSessionLeadsToTheLoginScreen() throws Exception {
        Activity reset = open(Start.launch(), R.id.tv_login_forget_password);
        // This phone was never added, so the reset check refuses it with the account-not-exist
        // text and the resend control stays enabled.
        type(reset, R.id.tv_username, "13900009999");
        reset.findViewById(R.id.btn_phonenum_next).performClick();
        assertEquals(app.getString(R.string.error_account_not_exist), toast());
        assertTrue(reset.findViewById(R.id.register_verificode_resend).isEnabled());

        Activity tabs = Start.logIn(PHONE, "secret1");
        tabs.findViewById(R.id.layout_my).performClick();
        Activity settings = open(tabs, R.id.tv_setting);
        // Overwriting the saved session id makes the server reject the logout request as a session
        // that has ended.
        SharedPrefsUtils.putPref(app, "LoginInfo", "sessionid", "ended");
        settings.findViewById(R.id.btnExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(app.getString(R.string.session_invalid), toast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen must be started as a new task. The exit button also stays enabled after
        // the refused logout.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.findViewById(R.id.btnExit).isEnabled());
    }
}
