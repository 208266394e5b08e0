/*
 * Runs the account flows through real screens under Robolectric, against the test server that
 * Start holds: launching to the login screen, logging in, registering with a check code, resetting
 * and changing the password, toggling settings and logging out. Each test clicks views and then
 * follows the activity that click started. Where a server reply is involved, it waits with
 * Start.waitFor before asserting on views, toasts, the SessionManager singleton and the SIP proxy
 * list. The static helpers at the end are also imported by the other shell tests in this package,
 * and all of them expect the screen they are given to be created and showing.
 */
package com.obvavel.telephony.roamapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.LoginActivity;
import com.obvavel.telephony.roamapp.activity.WebViewActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.view.SwitchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.SipNetwork;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/** The account jobs of the shell: start, log in, register, reset and change the password, settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Phone of the main test user. RulesTest and TabsTest import it too, so their server fixtures
     * and assertions use the same number.
     */
    static final String PHONE = "13900001111";

    @Test
    public void startShowsTheLoginScreenAndWritesItAsPng() throws Exception {
        // No login happens before this, so the first screen launched is expected to be the login
        // screen and to show the login text somewhere in its view tree.
        Activity screen = Start.launch();
        assertTrue(screen instanceof LoginActivity);
        assertTrue(Start.visibleTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.login)));

        // The PNG is written to the working directory and read back, so the checks cover the file
        // as saved rather than a bitmap in memory.
        Start.writePng(screen, "shell-start.png");
        byte[] bytes = Files.readAllBytes(Paths.get("shell-start.png"));
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, png.getWidth());
        Set<Integer> colours = new HashSet<>();
        // Sampling every fourth pixel in both directions keeps the loop short. More than two
        // distinct colours shows the screen was really drawn and not left blank or filled with one
        // colour.
        for (int y = 0; y < png.getHeight(); y += 4) {
            for (int x = 0; x < png.getWidth(); x += 4) {
                colours.add(png.getPixel(x, y));
            }
        }
        assertTrue(colours.size() > 2);
    }

    @Test
    public void logInOpensTheKeyboardTabAndAWrongPasswordShowsTheServersError() throws Exception {
        Start.startHosts();
        Start.server.addUser(PHONE, "secret1");
        Activity login = Start.launch();

        // A wrong password must leave the login button enabled so the user can try again; the
        // second submit just below depends on that.
        submitLogin(login, PHONE, "wrong1");
        assertEquals(login.getString(R.string.error_password), toast());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        submitLogin(login, PHONE, "secret1");
        // A successful login is only visible as an activity started on the shadow application, so
        // the test waits for that before following it.
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LinphoneActivity tabs = (LinphoneActivity) Start.follow(login);
        // Tab index 2 is the keyboard tab, matching the tag order message, contacts, keyboard,
        // discover, my that TabsTest walks through.
        assertEquals(2, tabs.currentTab);
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("keyboard").isVisible());
        // The session id kept by SessionManager must be one the server issued and still holds
        // valid, which ties client state to server state.
        assertTrue(Start.server.sessionValid(SessionManager.getInstance().getSessionId()));
    }

    @Test
    public void registerWithTheSentCodeThenLogInNow() throws Exception {
        Start.startHosts();
        Activity register = open(Start.launch(), R.id.tv_login_register);

        // The agreement link opens a WebViewActivity. Its title and URL come from string
        // resources, so the test compares against those rather than literals.
        register.findViewById(R.id.tvUserAgree).performClick();
        Activity agreement = Start.follow(register);
        assertTrue(agreement instanceof WebViewActivity);
        assertEquals(register.getString(R.string.agreement), text(agreement, R.id.tv_header_title));
        assertEquals(register.getString(R.string.agreement_url),
                shadowOf((WebView) agreement.findViewById(R.id.wv_content)).getLastLoadedUrl());

        type(register, R.id.tv_username, PHONE);
        register.findViewById(R.id.btn_phonenum_next).performClick();
        // Sending the phone number asks the server for a check code, and the code input appears
        // only after the reply, hence the wait.
        Start.waitFor(() -> shown(register, R.id.ll_input_verifcode));
        // The code is read from what the server last issued for this phone. Typing it alone is
        // enough to reveal the password step, as the next assertion shows with no click in
        // between.
        type(register, R.id.id_identifying_code, Start.server.lastCheckCode(PHONE));
        assertTrue(shown(register, R.id.ll_input_password));

        // The two limits are checked differently: a 19-character password is refused with a toast
        // on submit, while a 5-character one disables the next button outright.
        type(register, R.id.id_password, "1234567890123456789");
        register.findViewById(R.id.btn_password_next).performClick();
        assertEquals(register.getString(R.string.password_less_than_18), toast());
        type(register, R.id.id_password, "12345");
        assertFalse(register.findViewById(R.id.btn_password_next).isEnabled());
        type(register, R.id.id_password, "secret1");
        register.findViewById(R.id.btn_password_next).performClick();
        Start.waitFor(() -> shown(register, R.id.ll_register_finish));
        assertTrue(text(register, R.id.tv_register_finish_tip).contains(PHONE));

        // Finishing registration logs in at once and lands on the keyboard tab, with
        // SessionManager holding the new phone and a server-valid session.
        LinphoneActivity tabs = (LinphoneActivity) open(register, R.id.btn_register_finish_login);
        assertEquals(2, tabs.currentTab);
        assertEquals(PHONE, SessionManager.getInstance().getPhone());
        assertTrue(Start.server.sessionValid(SessionManager.getInstance().getSessionId()));
    }

    @Test
    public void resetThePasswordWithACheckCodeThenLogInWithTheNewOne() throws Exception {
        Start.startHosts();
        Start.server.addUser(PHONE, "oldpass1");
        // The reset flow uses the same view ids as registration for phone, code, password and
        // finish, so the same steps drive it.
        Activity reset = open(Start.launch(), R.id.tv_login_forget_password);

        type(reset, R.id.tv_username, PHONE);
        reset.findViewById(R.id.btn_phonenum_next).performClick();
        Start.waitFor(() -> shown(reset, R.id.ll_input_verifcode));
        type(reset, R.id.id_identifying_code, Start.server.lastCheckCode(PHONE));
        type(reset, R.id.id_password, "newpass2");
        reset.findViewById(R.id.btn_password_next).performClick();
        Start.waitFor(() -> shown(reset, R.id.ll_register_finish));

        // Unlike registration, the reset flow's finish button leads back to the login screen, so
        // the new password is proven by a real login.
        Activity login = open(reset, R.id.btn_register_finish_login);
        assertTrue(login instanceof LoginActivity);
        submitLogin(login, PHONE, "newpass2");
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(Start.follow(login) instanceof LinphoneActivity);
    }

    @Test
    public void changeThePasswordInSettingsThenOnlyTheNewOneLogsIn() throws Exception {
        // Start.logIn gives the tabs screen already logged in. The mine tab then opens settings,
        // and settings opens the change-password screen.
        Activity tabs = Start.logIn(PHONE, "oldpass1");
        tabs.findViewById(R.id.layout_my).performClick();
        Activity change = open(open(tabs, R.id.tv_setting), R.id.tv_change_password);

        type(change, R.id.et_oldpassword, "oldpass1");
        type(change, R.id.et_newpassword, "newpass2");
        change.findViewById(R.id.btn_submitchange).performClick();
        // A successful change starts the login screen. The old password is then refused with the
        // same text as any wrong password.
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity login = Start.follow(change);
        assertTrue(login instanceof LoginActivity);

        submitLogin(login, PHONE, "oldpass1");
        assertEquals(login.getString(R.string.error_password), toast());
        submitLogin(login, PHONE, "newpass2");
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(Start.follow(login) instanceof LinphoneActivity);
    }

    @Test
    public void settingsKeepTheSwitchesAndLogoutEndsTheSession() throws Exception {
        Activity tabs = Start.logIn(PHONE, "secret1");
        String userId = SessionManager.getInstance().getUserId();
        String sessionId = SessionManager.getInstance().getSessionId();
        tabs.findViewById(R.id.layout_my).performClick();

        // Settings is built through a controller so the test can pause, stop and destroy it
        // itself. The wait after destroying it expects the switch values to reach the server once
        // the screen has ended.
        ActivityController<? extends Activity> settings = controller(tabs, R.id.tv_setting);
        // All three switches start on after a fresh login, and each click must turn its switch
        // off.
        int[] switches = {R.id.switch_record_sync, R.id.switch_touch_tone, R.id.switch_msg_content_show};
        for (int id : switches) {
            SwitchView view = (SwitchView) settings.get().findViewById(id);
            assertTrue(view.isOpened());
            view.performClick();
            assertFalse(view.isOpened());
        }
        settings.pause().stop().destroy();
        // Only record_sync is checked on the server side; all three switches are checked by
        // reopening settings below.
        Start.waitFor(() -> Start.server.user(userId).optInt("record_sync") == 0);

        Activity again = open(tabs, R.id.tv_setting);
        for (int id : switches) {
            assertFalse(((SwitchView) again.findViewById(id)).isOpened());
        }

        // At least one SIP proxy config exists while logged in; logout must remove every one of
        // them.
        assertTrue(LinphoneManager.getLc().getProxyConfigList().length > 0);
        View exit = again.findViewById(R.id.btnExit);
        // Laying the screen out gives the exit button real measurements, since before layout its
        // height would be zero.
        Start.layout(again);
        assertTrue(exit.getHeight() > exit.getPaddingTop() + exit.getPaddingBottom()); // whole on the screen, not squeezed below it
        exit.performClick();
        // Logout asks for confirmation first, and btn_right of the latest dialog confirms it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_right).performClick();
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // After logout nothing of the old login may remain: the server has dropped the session,
        // the proxy list is empty, the user id is the empty string, and both settings and the tabs
        // are finishing.
        assertFalse(Start.server.sessionValid(sessionId));
        assertEquals(0, LinphoneManager.getLc().getProxyConfigList().length);
        assertEquals("", SessionManager.getInstance().getUserId());
        assertTrue(again.isFinishing());
        assertTrue(tabs.isFinishing());
        assertTrue(Start.follow(again) instanceof LoginActivity);
    }

    @Test
    public void afterLogoutTheNextUserGetsNeitherTheLastUsersBoxNorEachMessageTwice() throws Exception {
        Start.startHosts();
        // The first user owns a box on phone 13900002222 and the second user owns none. After
        // switching users, a message to that box's phone must therefore be refused.
        String userId = Start.server.addUser(PHONE, "secret1");
        Start.server.addBox(userId, new JSONObject().put("devid", "B1").put("phone", "13900002222").put("phone2", "")
                .put("domain", Start.server.sipDomain).put("devtype", 4));
        Start.server.addUser("13900003333", "secret2");
        Activity login = Start.launch();
        submitLogin(login, PHONE, "secret1");
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The first tabs are built through a controller so the test decides when they are
        // destroyed: only after the second user's tabs exist.
        ActivityController<LinphoneActivity> first = Robolectric.buildActivity(LinphoneActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Waits until the first user's tabs report their cards, so logout starts from a fully
        // loaded screen.
        Start.waitFor(() -> first.get().getCardCount() == 2);
        first.get().findViewById(R.id.layout_my).performClick();
        Activity settings = open(first.get(), R.id.tv_setting);
        settings.findViewById(R.id.btnExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        login = Start.follow(settings);
        submitLogin(login, "13900003333", "secret2");
        Start.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Start.follow(login);
        // A new task ends the old tabs only once the new ones are made.
        first.pause().stop().destroy();
        // Messages come from a peer and pass through the autodispatch address, with the target
        // phone written after ';to='.
        String from = "sip:13800000222@" + Start.server.sipDomain, to = "sip:autodispatch@" + Start.server.sipDomain + ";to=";
        // Once the first user has logged out, a message to that user's box phone is refused.
        assertFalse(SipNetwork.sendMessage(from, to + "13900002222", "to the last user's box"));
        assertTrue(SipNetwork.sendMessage(from, to + "13900003333", "hello"));
        // Idling the main looper lets the received message be stored before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one record from the peer: two tab screens existed for a while, yet the single
        // message was stored only once.
        assertEquals(1, CommunicationDao.getInstance().getMessageRecords("13800000222", 0, 0).size());
    }

    // ---- helpers

    static void submitLogin(Activity login, String phone, String password) {
        // Clears earlier toasts first so that toast() reads only the reply to this submit.
        ShadowToast.reset();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Waits for a toast and gives its text. */
    static String toast() throws InterruptedException {
        // Waits for any toast, then resets, so the next toast() call cannot return the same text
        // again.
        Start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /**
     * setText fires the field's text watchers just as typing would; the register and reset flows
     * reveal their next steps from that alone.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks only this view's own visibility, not its parents', unlike View.isShown.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the view and gives the screen it opens. */
    static Activity open(Activity activity, int id) throws Exception {
        // Follows the click at once, so it suits clicks that start a screen synchronously. Flows
        // that wait for a server reply call Start.waitFor before Start.follow instead.
        activity.findViewById(id).performClick();
        return Start.follow(activity);
    }

    /** Clicks the view and starts the screen it opens, for a test that ends that screen itself. */
    static ActivityController<? extends Activity> controller(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Takes the next started intent off the shadow application and builds its activity class
        // by name, so the caller drives the lifecycle itself. If the click started nothing, the
        // intent is null and this throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }
}
