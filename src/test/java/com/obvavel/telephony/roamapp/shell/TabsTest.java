/*
 * Runs the logged-in shell with a test user on Start's server. It covers switching the five bottom
 * tabs; the unread-message and missed-call badges together with the launcher badge broadcast; the
 * header status bar, fed by shadowed telephony, subscription, connectivity, battery and
 * airplane-mode state; the mine tab with its avatar, gender picker and menu rows; the about,
 * feedback and share screens; the discover or work tab chosen by tenant; and the permission guide
 * with its first-open dialog. State is injected through Robolectric shadows and broadcasts, then
 * the main looper is idled so receivers and posted work run before views are read.
 */
package com.obvavel.telephony.roamapp.shell;

import static com.obvavel.telephony.roamapp.shell.AccountTest.PHONE;
import static com.obvavel.telephony.roamapp.shell.AccountTest.open;
import static com.obvavel.telephony.roamapp.shell.AccountTest.shown;
import static com.obvavel.telephony.roamapp.shell.AccountTest.submitLogin;
import static com.obvavel.telephony.roamapp.shell.AccountTest.text;
import static com.obvavel.telephony.roamapp.shell.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.activity.AboutActivity;
import com.obvavel.telephony.roamapp.activity.MainTabActivity;
import com.obvavel.telephony.roamapp.activity.PermissionManagerActivity;
import com.obvavel.telephony.roamapp.activity.RoamBoxActivity;
import com.obvavel.telephony.roamapp.activity.SettingActivity;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.fragment.DiscoverFragment;
import com.obvavel.telephony.roamapp.fragment.WorkFragment;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.view.PermissionDialog;
import com.bugtags.library.Bugtags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.SipNetwork;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;


import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main tabs of the shell, the header's status bar, the "mine" pages and the permission guide. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Phone of the SIP peer that sends the message and places the missed call.
     */
    private static final String PEER = "13800000222";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachTabShowsItsPageAndTheBadgesCountMessagesAndMissedCalls() throws Exception {
        MainTabActivity tabs = (MainTabActivity) Start.logIn(PHONE, "secret1");
        // The tabs screen keeps its header hidden, although the status-bar test below still reads
        // the header's views on it.
        assertFalse(shown(tabs, R.id.headerLayout));
        String[] tags = {"message", "contacts", "keyboard", "discover", "my"};
        int[] layouts = {R.id.layout_message, R.id.layout_contact, R.id.layout_keyboard, R.id.layout_discover, R.id.layout_my};
        for (int i = 0; i < tags.length; i++) {
            tabs.findViewById(layouts[i]).performClick();
            // Idling lets the fragment transaction finish before visibility is read.
            ShadowLooper.idleMainLooper();
            assertEquals(i, tabs.currentTab);
            assertTrue(tabs.findViewById(layouts[i]).isSelected());
            for (String tag : tags) {
                // All five tags are found even on the first click, so every fragment exists up
                // front and the tabs are hidden rather than removed; only the selected one is
                // visible.
                assertEquals(tag, tag.equals(tags[i]), tabs.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
            }
        }

        // A launcher that takes badge counts, as ShortcutBadger finds one.
        ResolveInfo home = resolveInfo("com.example.launcher", "Home");
        // Registers a home activity and a badge receiver in one package, so the app's badge update
        // finds a launcher to send BADGE_COUNT_UPDATE to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"),
                resolveInfo("com.example.launcher", "BadgeReceiver"));

        // A message and a call the user missed, from a peer on the SIP network, while the message tab shows.
        tabs.findViewById(R.id.layout_message).performClick();
        String domain = SessionManager.getInstance().getSipDomain();
        // The peer reaches the user through the autodispatch address, with the user's phone after
        // ';to='.
        String from = "sip:" + PEER + "@" + domain, to = "sip:autodispatch@" + domain + ";to=" + PHONE;
        assertTrue(SipNetwork.sendMessage(from, to, "hello"));
        LinphoneCall call = SipNetwork.call(from, to);
        ShadowLooper.idleMainLooper();
        // Hanging up an unanswered call makes it a missed call; the wait covers the call's end
        // reaching the app.
        SipNetwork.hangUp(call);
        Start.waitFor(() -> RoamApplication.missedCallCount == 1);
        assertEquals("1", text(tabs, R.id.tv_message_number));
        assertEquals("1", text(tabs, R.id.tv_miss_call_number));
        // The launcher badge is the sum of unread messages and missed calls: 1 + 1 = 2.
        assertEquals(2, lastBadge());

        // Above 99 the tab text is capped at 99+, while the stored count keeps 150 and the
        // launcher badge becomes 150 + 1 = 151.
        tabs.setMessageCount(150);
        assertEquals("99+", text(tabs, R.id.tv_message_number));
        assertEquals(150, RoamApplication.unreadMessageCount);
        assertEquals(151, lastBadge());

        // Opening the keyboard tab clears the missed calls.
        tabs.findViewById(R.id.layout_keyboard).performClick();
        // Missed calls reset to 0, so the launcher badge falls to the 150 unread messages alone.
        assertFalse(shown(tabs, R.id.tv_miss_call_number));
        assertEquals(0, RoamApplication.missedCallCount);
        assertEquals(150, lastBadge());
    }

    @Test
    public void theStatusBarOfEveryHeaderScreenShowsNetworkSimBatteryAndClock() throws Exception {
        Activity tabs = Start.logIn(PHONE, "secret1");
        tabs.findViewById(R.id.layout_my).performClick();
        Activity settings = open(tabs, R.id.tv_setting);
        List<Activity> screens = Arrays.asList(tabs, settings);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // One SIM of China Mobile on 4G.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(sm).setActiveSubscriptionInfos(sim(1, 0, "00"));
        // Both subscription ids map to the same TelephonyManager, so per-SIM lookups succeed for
        // either slot.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(2, tm);
        // connect broadcasts the change and idles the looper, so each screen's status bar has
        // updated before the loop reads it.
        connect(cm, ConnectivityManager.TYPE_MOBILE);
        // Both the tabs and settings are checked, because the status bar is expected on every
        // screen with a header.
        for (Activity screen : screens) {
            assertTrue(shown(screen, R.id.ll_single_sim));
            assertEquals(app.getString(R.string.china_mobile_m), text(screen, R.id.tv_sim));
            assertEquals("4G", text(screen, R.id.tv_4G3G2G));
            assertFalse(shown(screen, R.id.ic_phone_net_wifi));
        }

        // Two SIMs, on Wi-Fi.
        shadowOf(sm).setActiveSubscriptionInfos(sim(1, 0, "00"), sim(2, 1, "01"));
        connect(cm, ConnectivityManager.TYPE_WIFI);
        // With two active subscriptions the double-SIM row replaces the single one. On Wi-Fi the
        // Wi-Fi icon shows and the network-type text is hidden.
        for (Activity screen : screens) {
            assertTrue(shown(screen, R.id.ll_double_sim));
            assertEquals(app.getString(R.string.china_mobile_m), text(screen, R.id.tv_sim1));
            assertEquals(app.getString(R.string.china_unicom_u), text(screen, R.id.tv_sim2));
            assertTrue(shown(screen, R.id.ic_phone_net_wifi));
            assertFalse(shown(screen, R.id.tv_4G3G2G));
        }

        // A null active network reads as no network: tv_flightmode shows the no-network text and
        // the SIM rows are hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        for (Activity screen : screens) {
            assertEquals(app.getString(R.string.statusbar_no_network), text(screen, R.id.tv_flightmode));
            assertFalse(shown(screen, R.id.ll_double_sim));
        }
        // With airplane mode on, the same view shows the flight-mode text instead; the broadcast
        // makes the screens read the setting again.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        for (Activity screen : screens) {
            assertEquals(app.getString(R.string.statusbar_flightmode), text(screen, R.id.tv_flightmode));
        }

        // Level 21 on a scale of 50 is 42 percent, so batteryFill must read about 0.42, within
        // 0.03.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The time is taken before idling one second, so the clock may show either that minute or
        // the next one if a minute boundary is crossed.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the clocks' next tick
        for (Activity screen : screens) {
            assertEquals(0.42, batteryFill(screen.findViewById(R.id.battery_view)), 0.03);
            String clock = text(screen, R.id.tv_cur_time);
            assertTrue(clock, clock.equals(now) || clock.equals(new SimpleDateFormat("HH:mm").format(new Date())));
        }
    }

    @Test
    public void mineTabShowsPhoneAndAvatarAndEditsTheGender() throws Exception {
        Start.logIn(PHONE, "secret1");
        // The avatar is saved as a red 8 x 8 PNG under the user's id, so a known colour can be
        // read back at its centre pixel (4, 4).
        File avatar = new File(app.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppPreferences.setAvatarUri(app, SessionManager.getInstance().getUserId(), Uri.fromFile(avatar));

        // The app opened again: the tabs of the saved session.
        Activity tabs = Start.launch();
        tabs.findViewById(R.id.layout_my).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PHONE, text(tabs, R.id.tv_username));
        // The image view must hold a BitmapDrawable decoded from the saved file; a red centre
        // shows it is that file and not a default image.
        Bitmap shown = ((BitmapDrawable) ((ImageView) tabs.findViewById(R.id.id_circle_image)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(4, 4));

        Activity info = open(tabs, R.id.ll_userinfo_edit);
        assertEquals(PHONE, text(info, R.id.tv_user_phone));
        info.findViewById(R.id.ll_user_gender).performClick();
        // The pick intent is peeked before Start.follow takes it, because the picker's result is
        // handed back to info against that same intent.
        Intent pick = shadowOf(app).peekNextStartedActivity();
        Activity sex = Start.follow(info);
        sex.findViewById(R.id.tv_sex_female).performClick();
        assertTrue(sex.isFinishing());
        // Robolectric does not pass the picker's result back on its own, so the test delivers the
        // result code and intent to info.
        shadowOf(info).receiveResult(pick, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        assertEquals(app.getString(R.string.sex_female), text(info, R.id.tv_user_gender));
        // A freshly opened edit screen shows the chosen gender too, so the choice outlives the
        // first screen's view.
        assertEquals(app.getString(R.string.sex_female), text(open(tabs, R.id.ll_userinfo_edit), R.id.tv_user_gender));

        int[] rows = {R.id.tv_my_roam, R.id.tv_setting, R.id.tv_about};
        Class<?>[] screens = {RoamBoxActivity.class, SettingActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tabs.findViewById(rows[i]).performClick();
            // Each row only starts its screen. getNextStartedActivity removes the intent, so the
            // next row's check sees its own.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheVersionSendsFeedbackAndShares() throws Exception {
        Activity tabs = Start.logIn(PHONE, "secret1");
        tabs.findViewById(R.id.layout_my).performClick();
        Activity about = open(tabs, R.id.tv_about);
        // version_format is filled with 1.0, the version this build is expected to report.
        assertEquals(app.getString(R.string.version_format, "1.0"), text(about, R.id.tv_about_version));

        Activity feedback = open(about, R.id.tv_about_feedback);
        // 450 characters are set, but the field keeps 400 and the counter reads 400/400, so the
        // limit also holds for set text.
        type(feedback, R.id.et_feedback, new String(new char[450]).replace('\0', 'x'));
        assertEquals(400, text(feedback, R.id.et_feedback).length());
        assertEquals("400/400", text(feedback, R.id.tv_text_limit));
        type(feedback, R.id.et_feedback, "Calls drop after a minute");
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertTrue(feedback.isFinishing());
        // The feedback library's static sentFeedback list is read by reflection, and its last
        // entry must be the text just submitted.
        List<String> sent = ReflectionHelpers.getStaticField(Bugtags.class, "sentFeedback");
        assertEquals("Calls drop after a minute", sent.get(sent.size() - 1));

        Activity share = open(about, R.id.tv_about_share);
        // Each share row sends ACTION_SEND aimed at one app package with the same share text; the
        // first two rows target the same package.
        int[] rows = {R.id.tv_shareweixinfriend, R.id.tv_shareweixintimeline, R.id.tv_shareqqfrinend, R.id.tv_shareqqzone,
                R.id.tv_sharetecentblog, R.id.tv_sharesinablog};
        String[] apps = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.qzone", "com.tencent.WBlog", "com.sina.weibo"};
        for (int i = 0; i < rows.length; i++) {
            share.findViewById(rows[i]).performClick();
            Intent send = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void discoverTabForTenantOneWorkPageWithTheSessionTokenForOthers() throws Exception {
        MainTabActivity tabs = (MainTabActivity) Start.logIn(PHONE, "secret1");
        // The first login is the server's default user, who gets the discover label and
        // DiscoverFragment.
        assertEquals(app.getString(R.string.discover), text(tabs, R.id.tv_discover));
        tabs.findViewById(R.id.layout_discover).performClick();
        ShadowLooper.idleMainLooper();
        Fragment discover = tabs.getSupportFragmentManager().findFragmentByTag("discover");
        assertTrue(discover instanceof DiscoverFragment && discover.isVisible());

        // A local logout followed by fresh hosts gives a clean server, where the second user is
        // set to tenant 2.
        SessionManager.getInstance().logout(true);
        Start.startHosts();
        Start.server.user(Start.server.addUser("13900002222", "secret2")).put("tenantid", 2);
        Activity login = Start.launch();
        submitLogin(login, "13900002222", "secret2");
        Start.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        tabs = (MainTabActivity) Start.follow(login);
        // For tenant 2 the same tab is labelled office and shows WorkFragment under the same
        // discover tag.
        assertEquals(app.getString(R.string.office), text(tabs, R.id.tv_discover));
        tabs.findViewById(R.id.layout_discover).performClick();
        ShadowLooper.idleMainLooper();
        Fragment work = tabs.getSupportFragmentManager().findFragmentByTag("discover");
        assertTrue(work instanceof WorkFragment && work.isVisible());
        WebView page = (WebView) work.getView().findViewById(R.id.web_view);
        // The work page loads a fixed URL with JavaScript on, and exposes a _dsbridge interface
        // whose getToken is checked below.
        assertEquals("https://sdk.example/mwp", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        SessionManager session = SessionManager.getInstance();
        assertTrue(Start.server.sessionValid(session.getSessionId()));
        // The token must be the Basic scheme over user id and session id joined by a colon, in
        // Base64 without line wraps; RulesTest checks SessionManager's header in the same form.
        String token = ((WorkFragment.JsBridge) shadowOf(page).getJavascriptInterface("_dsbridge")).getToken(null);
        assertEquals("Basic " + Base64.encodeToString((session.getUserId() + ":" + session.getSessionId()).getBytes(), Base64.NO_WRAP), token);
    }

    @Test
    public void permissionGuideShowsThePhonesBrandAndAPickedOneAndTheFirstOpenDialogOnce() throws Exception {
        // The manufacturer is set before login so the first-open dialog and the guide pick that
        // brand.
        ShadowBuild.setManufacturer("HUAWEI");
        Start.logIn(PHONE, "secret1");
        // Exactly one PermissionDialog is shown after the first login.
        assertEquals(1, permissionDialogs());
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rl_permission_all).performClick();
        Activity guide = Start.follow(LinphoneActivity.instance());
        assertTrue(guide instanceof PermissionManagerActivity);
        assertEquals(app.getString(R.string.mobile_brand_huawei), text(guide, R.id.tv_permission_phone_brand));
        // assertGuide compares the guide's step list with the brand's step titles and counts the
        // images of its first step.
        assertGuide(guide, "huawei");

        // Picking another brand from the brand dialog rebuilds the guide for it. Rows are found by
        // their visible text rather than by position.
        guide.findViewById(R.id.ll_permission_phone_brand).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (Start.visibleTexts(items.getChildAt(i)).contains(app.getString(R.string.mobile_brand_vivo))) {
                items.getChildAt(i).performClick();
            }
        }
        assertEquals(app.getString(R.string.mobile_brand_vivo), text(guide, R.id.tv_permission_phone_brand));
        assertGuide(guide, "vivo");

        // The app opened again: no second dialog.
        assertTrue(Start.launch() instanceof LinphoneActivity);
        // Launching again with a saved session goes straight to the tabs, and the count of shown
        // dialogs stays at 1.
        assertEquals(1, permissionDialogs());
    }

    @Test
    public void aRowOfTheFirstOpenDialogOpensTheGuideAtItsStep() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        Start.logIn(PHONE, "secret1");
        // The lock-screen row opens the guide at its own step, so the first visible text is the
        // sixth of the brand's step titles.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_permission_lockscreen).performClick();
        Activity guide = Start.follow(LinphoneActivity.instance());
        assertTrue(guide instanceof PermissionManagerActivity);
        String[] titles = app.getResources().getStringArray(R.array.xiaomi_step);
        assertEquals(titles[5], Start.visibleTexts(guide.findViewById(R.id.lv_permisson_gif)).get(0));

        // Huawei's four steps: a row bound again turns its images by its new step alone.
        guide.findViewById(R.id.ll_permission_phone_brand).performClick();
        ViewGroup brands = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        for (int i = 0; i < brands.getChildCount(); i++) {
            if (Start.visibleTexts(brands.getChildAt(i)).contains(app.getString(R.string.mobile_brand_huawei))) {
                brands.getChildAt(i).performClick();
            }
        }
        // Idling lets the list bind its rows for the new brand before the first row is read.
        ShadowLooper.idleMainLooper();
        View row = ((ViewGroup) guide.findViewById(R.id.lv_permisson_gif)).getChildAt(0);
        ((ViewPager) row.findViewById(R.id.lv_viewpager)).setCurrentItem(1);
        // The counter is one-based, so item index 1 reads as 2/.
        assertTrue(((TextView) row.findViewById(R.id.tv_viewpager_num)).getText().toString().startsWith("2/"));
    }

    @Test
    public void theFirstOpenDialogFadedOutAndShownAgainShowsItsRows() throws Exception {
        Start.logIn(PHONE, "secret1");
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        // dismissAnimated ends the dialog after its animation, and idling one second lets that
        // finish.
        dialog.dismissAnimated();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        dialog.show();
        // Shown again, its rows must be visible, so the fade-out must not leave them hidden.
        assertTrue(dialog.findViewById(R.id.rl_permission_all).isShown());
    }

    // ---- helpers

    private void assertGuide(Activity guide, String brand) {
        // Titles come from the <brand>_step string array. Images are drawables named
        // <brand>_step11, <brand>_step12 and so on, counted until getIdentifier returns 0 for the
        // first missing one.
        ListAdapter steps = ((ListView) guide.findViewById(R.id.lv_permisson_gif)).getAdapter();
        String[] titles = app.getResources().getStringArray(app.getResources().getIdentifier(brand + "_step", "array", app.getPackageName()));
        assertEquals(titles.length, steps.getCount());
        int images = 0;
        while (app.getResources().getIdentifier(brand + "_step1" + (images + 1), "drawable", app.getPackageName()) != 0) {
            images++;
        }
        // The first row is built straight from the adapter, so no layout pass is needed. It must
        // show the first title and the counter 1/N, where N is the image count of step one.
        View first = steps.getView(0, null, (ViewGroup) guide.findViewById(R.id.lv_permisson_gif));
        assertTrue(Start.visibleTexts(first).containsAll(Arrays.asList(titles[0], "1/" + images)));
    }

    private static long permissionDialogs() {
        // Counts every PermissionDialog shown so far in the test, not only the ones still showing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PermissionDialog).count();
    }

    private static ResolveInfo resolveInfo(String packageName, String name) {
        // A minimal ResolveInfo with only the package and class name set.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    /** The count of the last launcher badge broadcast. */
    private int lastBadge() {
        // Walks the broadcasts from newest to oldest and returns badge_count of the latest badge
        // update. It returns -1 if none was sent or the extra is missing.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    private static android.telephony.SubscriptionInfo sim(int id, int slot, String mnc) {
        // Every SIM gets MCC 460 plus the given MNC, id and slot.
        return SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot).setMcc("460").setMnc(mnc).buildSubscriptionInfo();
    }

    private void connect(ConnectivityManager cm, int type) throws InterruptedException {
        // mTypeName is set by reflection so that getTypeName answers WIFI or MOBILE to match the
        // type.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(info);
        // Broadcasting and then idling lets the screens' receivers pick up the new network before
        // the caller asserts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The part of the battery drawn full, read from the icon drawn at 120 x 60. */
    private static double batteryFill(View battery) {
        // Measuring and laying out at exactly 120 x 60 before drawing fixes the size, so the pixel
        // row at y = 15 means the same on every run.
        battery.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        battery.layout(0, 0, 120, 60);
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(bitmap));
        // painted counts outline and fill together. At 42 percent, about 39 fill pixels plus 12
        // outline pixels make about 51, which the return turns back into (51 - 12) / 92 ≈ 0.42.
        int painted = 0;
        for (int x = 0; x < 120; x++) {
            // A pixel counts as painted when it is more than half opaque (alpha above 128),
            // scanned across the full width at y = 15.
            painted += Color.alpha(bitmap.getPixel(x, 15)) > 128 ? 1 : 0;
        }
        // Outline 6 px a side, cap 10 px: 92 px inside.
        return (painted - 12) / 92.0;
    }
}
