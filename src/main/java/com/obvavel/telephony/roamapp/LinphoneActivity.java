/*
 * Keeps one live instance in a static field so other screens, such as the call screen's timer and
 * quick reply, can reach its line, call and chat methods. onCreate sets the field only after the
 * login check passes, and onDestroy clears it only if it still points here. A line comes from
 * matching two lists: the core's proxy configs, and the numbers in RoamApplication.touchDbModels.
 * requestMyTouchDBModels replaces those numbers, and refreshAccounts turns them into SIP logins.
 * Outgoing calls pass through startCall, then guideThenCall, then call. The core's callState
 * reports drive connectedAt, which getCallSeconds and the floating view read.
 */
package com.obvavel.telephony.roamapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.activity.PermissionManagerActivity;
import com.obvavel.telephony.roamapp.activity.CallingActivity;
import com.obvavel.telephony.roamapp.activity.ChatActivity;
import com.obvavel.telephony.roamapp.activity.LoginActivity;
import com.obvavel.telephony.roamapp.activity.MainTabActivity;
import com.obvavel.telephony.roamapp.activity.service.CallStatsService;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.TouchDBModel;
import com.obvavel.telephony.roamapp.bean.TouchRDO;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.db.model.CallRecord;
import com.obvavel.telephony.roamapp.db.model.MessageRecord;
import com.obvavel.telephony.roamapp.event.CallRecordEvent;
import com.obvavel.telephony.roamapp.event.RefreshEvent;
import com.obvavel.telephony.roamapp.fragment.WorkFragment;
import com.obvavel.telephony.roamapp.helper.ContactHelper;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.receiver.BoxReceiver;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.SipUris;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.view.PermissionDialog;
import com.obvavel.telephony.roamapp.view.ActionSheet;
import com.obvavel.telephony.roamapp.view.CallFloatView;
import com.obvavel.telephony.roamapp.view.CallGuideDialog;
import com.will.network.callback.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The launcher and main screen: the five tabs of MainTabActivity, and the app's side of SIP. It
 * places calls and sends chat messages over the user's lines (the own phone and the bound boxes'
 * numbers that have SIP accounts), and reacts to the core: received messages are stored (a box's
 * replies go to BoxReceiver instead), incoming calls open the call screen, ended calls are stored
 * and reported.
 */
public class LinphoneActivity extends MainTabActivity implements LinphoneCoreListener, LinphoneService.TouchModelsRequest {

    private static final String TAG = "LinphoneActivity";
    /**
     * Compared against lower-cased user names and targets, so a box address matches whatever its
     * letter case; messageReceived strips it to get the box id.
     */
    private static final String BOX_PREFIX = "roambox-";

    /**
     * Null until onCreate finds a logged-in user, and again after onDestroy; callers check
     * isInstantiated before using instance().
     */
    private static LinphoneActivity instance;

    /** SystemClock.elapsedRealtime() when the current call connected, -1 when no call is connected. */
    private long connectedAt = -1;
    /**
     * The view currently added to the content frame, or null; updateFloatView removes it before
     * deciding whether to add a new one.
     */
    private CallFloatView floatView;

    public static LinphoneActivity instance() {
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager session = SessionManager.getInstance();
        // Without a user id nothing below runs: the login screen opens, instance stays unset and
        // no core listener is added.
        if (StringUtil.isEmpty(session.getUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        instance = this;
        setupTabs();
        updateDiscoverTab();
        // Removed again in onDestroy; from here on the core's call and message reports reach this
        // screen.
        LinphoneManager.getLc().addListener(this);
        LinphoneService.start(this);
        ContactHelper.load(this);
        // The flags RegisterActivity and ResetPasswordActivity set before opening this screen.
        RoamApplication.networkAvailable = LinphoneManager.getLc().isNetworkReachable();
        // sipAccountsAdded is application-wide, so recreating this screen does not log in again;
        // touchDbModels may still be empty here, in which case only the own phone is logged in
        // until the box list arrives and refreshAccounts runs again.
        if (!RoamApplication.sipAccountsAdded) {
            refreshAccounts();
            RoamApplication.sipAccountsAdded = true;
        }
        // autoSync is cleared before the fetch, so a later recreate fetches again only if the box
        // list is still empty.
        if (RoamApplication.autoSync || RoamApplication.touchDbModels.isEmpty()) {
            RoamApplication.autoSync = false;
            requestMyTouchDBModels(session.getUserId(), session.getSessionId());
        }
        // The badge starts from the stored unread count; messageReceived keeps it current
        // afterwards.
        setMessageCount(CommunicationDao.getInstance().getUnreadMessageCount());
        // On the first open, the permission dialog offers the guide to the phone's settings.
        if (AppPreferences.isFirstOpenAuthorization(this)) {
            AppPreferences.setFirstOpenAuthorization(this, false);
            // The battery and Wi-Fi/data rows share step 2; each openGuide call captures its own
            // step, so each row opens the guide at its own position.
            new PermissionDialog(this).setAllListener(openGuide(0)).setNoticeListener(openGuide(1)).setWifiDataListener(openGuide(2))
                    .setBatteryListener(openGuide(2)).setLockscreenListener(openGuide(5)).show();
        }
    }

    /** A row of the permission dialog: the guide opens scrolled to step (0-based; past its last, at its end). */
    private PermissionDialog.PermissionActionListener openGuide(final int step) {
        return new PermissionDialog.PermissionActionListener() {
            @Override
            public void onPermissionAction(PermissionDialog dialog) {
                dialog.dismiss();
                Bundle extras = new Bundle();
                extras.putInt("scrollToPostion", step);
                startActivityWithExtras(PermissionManagerActivity.class, extras);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the call screen rebuilds the floating view, so it shows only while a
        // call still goes on.
        updateFloatView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LinphoneManager.getLc().removeListener(this);
        // A newer instance may already have taken the static field, so it is cleared only while it
        // still points to this one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the five tab bars switch tabs; other clicks are left to the base class.
        if (id == R.id.layout_message || id == R.id.layout_contact || id == R.id.layout_keyboard
                || id == R.id.layout_discover || id == R.id.layout_my) {
            selectTab(id);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment work = findFragmentByTag(discoverTag);
        // A visible WorkFragment on the discover tab sees the back press first; the activity
        // handles it only when the fragment does not consume it.
        if (work instanceof WorkFragment && work.isVisible() && ((WorkFragment) work).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    // ---- lines

    /** The own phone, then each bound box's phone and phone2, those that have a SIP account. */
    private List<String> lines() {
        List<String> accounts = new ArrayList<>();
        // The SIP user names of every configured account.
        for (LinphoneProxyConfig cfg : LinphoneManager.getLc().getProxyConfigList()) {
            accounts.add(SipUris.extractSipUser(cfg.getIdentity()));
        }
        List<String> numbers = new ArrayList<>();
        // Candidate order matters: the own phone first, then each box's phone and phone2; lines
        // and the indexes from getCardIndex follow this order.
        numbers.add(SessionManager.getInstance().getPhone());
        for (TouchDBModel model : RoamApplication.touchDbModels) {
            numbers.add(model.getPhone());
            numbers.add(model.getPhone2());
        }
        List<String> lines = new ArrayList<>();
        for (String number : numbers) {
            // A number counts as a line only if it has an account, and a number two boxes share
            // counts once: own 100, box A 200 and 300, box B 200, and accounts {100, 200} give
            // [100, 200].
            if (accounts.contains(number) && !lines.contains(number)) {
                lines.add(number);
            }
        }
        return lines;
    }

    public int getCardCount() {
        // Rebuilt from the core on every call, so it follows accounts as they are added.
        return lines().size();
    }

    /** 0-based index of the line selfPhone, or -1. */
    public int getCardIndex(String selfPhone) {
        return lines().indexOf(selfPhone);
    }

    /** Seconds since the current call connected, 0 when none is connected. */
    public int getCallSeconds() {
        // Example: connected at 10 000 ms and now 75 500 ms gives 65 seconds, because the integer
        // division drops the fraction.
        return connectedAt < 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000);
    }

    /** Makes sure the user's own phone and each bound box's numbers have a SIP account. */
    public void refreshAccounts() {
        SessionManager session = SessionManager.getInstance();
        String userId = session.getUserId();
        String sessionId = session.getSessionId();
        // The own phone is always logged in, and box numbers only when not empty; this runs at
        // first open and after every successful box fetch, so the same number can be passed more
        // than once.
        session.loginSip(userId, sessionId, session.getPhone());
        for (TouchDBModel model : RoamApplication.touchDbModels) {
            if (!StringUtil.isEmpty(model.getPhone())) {
                session.loginSip(userId, sessionId, model.getPhone());
            }
            if (!StringUtil.isEmpty(model.getPhone2())) {
                session.loginSip(userId, sessionId, model.getPhone2());
            }
        }
    }

    /** Fetches the boxes bound to the user (touch_gets), then adds the SIP accounts of their numbers. */
    @Override
    public void requestMyTouchDBModels(String userId, String sessionId) {
        // The request body comes from SessionManager.buildJsonParams, and hashCode() serves as the
        // request's tag.
        new HttpApiClient(this).post(AppConfig.BASE_URL.concat("/uc/services/touch_gets"),
                SessionManager.getInstance().buildJsonParams(), hashCode(), new HttpCallback() {
                    @Override
                    public void onSuccessOnMain(String result) {
                        UCResponse<TouchRDO> response = GsonUtils.fromJson(result, new TypeToken<UCResponse<TouchRDO>>() {
                        });
                        // The list is replaced only when errorNo is 0 and a touchs list is
                        // present; any other reply, or a failure, keeps the previous list and
                        // accounts.
                        if (response != null && response.getErrorNo() == 0 && response.getAttributes() != null
                                && response.getAttributes().getTouchs() != null) {
                            RoamApplication.touchDbModels = response.getAttributes().getTouchs();
                            RoamApplication.touchListChanged = true;
                            // Logs in the new boxes' numbers; lines() offers them once their
                            // accounts exist in the core.
                            refreshAccounts();
                        }
                    }

                    @Override
                    public void onFailureOnMain(Map<String, ?> errors) {
                    }
                });
    }

    // ---- calls and chats

    /** The SIP URI of target as seen from line: the server routes it by the "to" parameter. */
    private String sipUri(String line, String target) {
        return "sip:" + line + "@" + AppPreferences.getSipDomain(this) + ":" + AppPreferences.getSipPort(this) + ";to=" + target;
    }

    /** Calls number; with two or more lines the user first picks the line. */
    public void startCall(final Activity activity, final String number, final String displayName) {
        List<String> lines = lines();
        // With one line the user is not asked; with none, the own phone is tried.
        if (lines.size() < 2) {
            guideThenCall(activity, lines.isEmpty() ? SessionManager.getInstance().getPhone() : lines.get(0), number, displayName);
            return;
        }
        ActionSheet sheet = new ActionSheet(activity).build();
        for (int i = 0; i < lines.size(); i++) {
            final String line = lines.get(i);
            // Each item captures its own line, so the tapped row calls from that number; item ids
            // are the line indexes.
            sheet.addItem(i, line, true, new ActionSheet.ItemClickListener() {
                @Override
                public void onItemClick(String name) {
                    guideThenCall(activity, line, number, displayName);
                }
            });
        }
        sheet.show();
    }

    /** The very first call waits until the call guide is closed. */
    private void guideThenCall(final Activity activity, final String line, final String number, final String displayName) {
        if (!AppPreferences.isFirstOpen(this)) {
            call(activity, line, number, displayName);
            return;
        }
        // The flag is cleared before the guide shows, so only one call ever waits for it; the call
        // starts on any dismissal, including a back press.
        AppPreferences.setFirstOpen(this, false);
        CallGuideDialog guide = new CallGuideDialog(activity);
        guide.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                call(activity, line, number, displayName);
            }
        });
        guide.show();
    }

    /** Opens the call screen, unless the call failed at once (no account for line, nobody to reach). */
    private void call(Activity activity, String line, String number, String displayName) {
        try {
            // An exception is only logged; the check below on isIncall decides, so both an
            // exception and a call the core did not start end in the toast.
            LinphoneManager.getLc().invite(line, sipUri(line, number));
        } catch (LinphoneCoreException e) {
            Log.e(TAG, e.getMessage());
        }
        if (!LinphoneManager.getLc().isIncall()) {
            ToastUtil.show(activity, R.string.call_failed);
            return;
        }
        // display_name is passed on so the call screen shows it instead of the contact's name.
        activity.startActivity(new Intent(activity, CallingActivity.class).putExtra("display_name", displayName));
    }

    public void startChat(String phone) {
        startActivity(new Intent(this, ChatActivity.class).putExtra("phone_number", phone));
    }

    /**
     * Sends text from the line account to to (a number, or "RoamBox-<devid>" for a box command).
     * A chat message (not a box command) is stored as sending; its state follows the core's reports.
     * Returns null when the line has no account.
     */
    public LinphoneChatMessage sendChatMessage(String account, String to, String text) {
        LinphoneChatMessage message = null;
        try {
            // message stays null when sendMessage throws.
            message = LinphoneManager.getLc().sendMessage(account, sipUri(account, to), text);
        } catch (LinphoneCoreException e) {
            Log.e(TAG, e.getMessage());
        }
        // Box commands are matched case-insensitively and never stored, so they do not show in any
        // chat.
        if (!to.toLowerCase().startsWith(BOX_PREFIX)) {
            // Without a message the record gets a random id and state 3 at once, the same value a
            // NotDelivered report stores; with one, it gets state 1 and the Call-ID header that
            // messageStateChanged later looks up.
            String callId = message != null ? message.getCustomHeader("Call-ID") : UUID.randomUUID().toString();
            long time = message != null ? message.getTime() : System.currentTimeMillis();
            CommunicationDao.getInstance().saveMessageRecord(new MessageRecord(0, callId, to, account, true, text,
                    message != null ? 1 : 3, time, SessionManager.getInstance().getUserId(), false, 0));
        }
        return message;
    }

    /** The floating call view, over this screen while a call goes on; a tap returns to the call screen. */
    private void updateFloatView() {
        // android.R.id.content is the frame that holds the layout, so the view floats above every
        // tab.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // The old view is always removed first, so repeated calls never stack views.
        if (floatView != null) {
            content.removeView(floatView);
            floatView = null;
        }
        if (LinphoneManager.getLc().isIncall()) {
            floatView = new CallFloatView(this);
            content.addView(floatView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            // Before Connected the view shows no time; after it, the view starts from the seconds
            // already talked.
            if (connectedAt >= 0) {
                floatView.setElapsedSeconds(getCallSeconds());
            }
        }
    }

    // ---- the core's reports

    @Override
    public void messageReceived(LinphoneCore lc, LinphoneChatMessage message) {
        String from = message.getFrom().getUserName();
        // What follows the prefix in the user name is the device id given to BoxReceiver; box
        // messages are neither stored nor counted.
        if (from != null && from.toLowerCase().startsWith(BOX_PREFIX)) {
            BoxReceiver.dispatch(this, from.substring(BOX_PREFIX.length()), message.getText());
            return;
        }
        CommunicationDao dao = CommunicationDao.getInstance();
        // Stores first and then recounts unread, so the badge includes the new message;
        // RefreshEvent tells open lists to reload.
        dao.recordMessage(message);
        setMessageCount(dao.getUnreadMessageCount());
        EventBus.getDefault().post(new RefreshEvent());
    }

    @Override
    public void messageStateChanged(LinphoneCore lc, LinphoneChatMessage message, LinphoneChatMessage.State state) {
        // Only Delivered (2) and NotDelivered (3) are stored; every other state maps to 0 and is
        // ignored, and a refresh is posted only when updateMessageState returns true.
        int sendState = state == LinphoneChatMessage.State.Delivered ? 2 : state == LinphoneChatMessage.State.NotDelivered ? 3 : 0;
        if (sendState > 0 && CommunicationDao.getInstance().updateMessageState(message.getCustomHeader("Call-ID"), sendState)) {
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        if (RoamApplication.debugMode) {
            Log.d(TAG, "call " + state + ": " + message);
        }
        if (state == LinphoneCall.State.IncomingReceived) {
            // This listener lives as long as the main screen, so it is the one that opens the call
            // screen for an incoming call.
            startActivity(new Intent(this, CallingActivity.class));
        } else if (state == LinphoneCall.State.Connected) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
            // the talk time stays right.
            connectedAt = SystemClock.elapsedRealtime();
            updateFloatView();
        } else if (state == LinphoneCall.State.Released) {
            // Reset before the view update, so the floating view is removed and getCallSeconds
            // returns 0.
            connectedAt = -1;
            updateFloatView();
            // The call is stored and its stats reported even when no record comes back.
            CallRecord record = CommunicationDao.getInstance().recordCall(call);
            new CallStatsService(this).reportCallStats(call);
            if (record != null) {
                EventBus.getDefault().post(new CallRecordEvent(record));
                // A record with status 2 raises the missed-call count by one, except while tab 2
                // is the current tab.
                if (record.getStatus() == 2 && currentTab != 2) {
                    setMissCallCount(RoamApplication.missedCallCount + 1);
                }
            }
        }
    }
}
