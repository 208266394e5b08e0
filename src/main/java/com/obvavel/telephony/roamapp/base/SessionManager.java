/*
 * Process-wide holder of the signed-in user's session. Login fields are written to and read from
 * the "LoginInfo" preference file, and request values such as the JSON parameters, the Basic
 * authorization header and the user agent are built from them on each call. It also adds and
 * removes SIP accounts on the Linphone core, doing nothing when the core is not instantiated. init
 * must run before any other method, because every preference access uses the stored context.
 */
package com.obvavel.telephony.roamapp.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.bean.LoginInfo;
import com.obvavel.telephony.roamapp.bean.UserRDO;
import com.obvavel.telephony.roamapp.util.AppInfo;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.SharedPrefsUtils;
import com.obvavel.telephony.roamapp.util.SipUris;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

import java.util.ArrayList;

public class SessionManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private SessionManager() {

    }

    private Context context;

    public void init(Context context) {
        // Holds the application context, so this singleton never keeps an activity alive.
        this.context = context.getApplicationContext();
    }

    private Context getContext() {
        return context;
    }

    /**
     * 清除登录信息
     */
    public void clearLoginInfo() {
        SharedPrefsUtils.clearPrefs(getContext(), "LoginInfo");
    }

    /**
     * 保存登录信息
     */
    @SuppressLint("CommitPrefEdits")
    public void saveLogin(String userId, String sessionId, String password, UserRDO userRDO) {
        // A blank phone falls back to the username before saving, which also changes the passed
        // userRDO.
        if (StringUtil.isBlank(userRDO.getPhone())) {
            userRDO.setPhone(userRDO.getUsername());
        }
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "userid", userId);
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "sessionid", sessionId);
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "tenantid", userRDO.getTenantId());
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "username", userRDO.getUsername());
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "password", password);
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "phone", userRDO.getPhone());
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "type", userRDO.getType());
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "status", userRDO.getStatus());

        Integer recordSync = userRDO.getRecordSync();//录音上传
        // When the server gives no value, record_sync is stored as 1.
        if (recordSync == null) {
            recordSync = 1;
        }
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "record_sync", recordSync);
    }

    /**
     * 获取用户登录信息
     */
    public LoginInfo getLoginInfo() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUserId(SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "userid", ""));
        loginInfo.setSessionId(SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "sessionid", ""));
        loginInfo.setUsername(SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "username", ""));
        loginInfo.setPhone(SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "phone", ""));
        // Ints default to 0; gender and address use getString, and saveLogin never writes those
        // keys.
        loginInfo.setType(SharedPrefsUtils.getInt(getContext(), "LoginInfo", "type", 0));
        loginInfo.setStatus(SharedPrefsUtils.getInt(getContext(), "LoginInfo", "status", 0));
        loginInfo.setUserGender(SharedPrefsUtils.getString(getContext(), "LoginInfo", "gender"));
        loginInfo.setUserAddress(SharedPrefsUtils.getString(getContext(), "LoginInfo", "address"));
        return loginInfo;
    }

    /**
     * 保存漫游手机号码
     */
    @SuppressLint("CommitPrefEdits")
    public void saveRoamPhone(String phone) {
        SharedPrefsUtils.putPref(getContext(), "LoginInfo", "roam_phone", phone);
    }

    /**
     * 获取漫游手机号码
     */
    public String getRoamPhone() {
        return SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "roam_phone", "");
    }

    /**
     * 获取手机号码，为空时返回用户名
     */
    public String getPhone() {
        String phone = SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "phone", "");
        // For example, a stored phone "" with username "user01" returns "user01".
        return StringUtil.isBlank(phone) ? getUsername() : phone;
    }

    /**
     * 获取UserId
     */
    public String getUserId() {
        return SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "userid", "");
    }

    /**
     * 获取SessionId
     */
    public String getSessionId() {
        return SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "sessionid", "");
    }

    /**
     * 获取TenantId
     */
    public int getTenantId() {
        // Defaults to 1 when no tenant has been saved.
        return SharedPrefsUtils.getInt(getContext(), "LoginInfo", "tenantid", 1);
    }

    public String getSipDomain() {
        return AppPreferences.getSipDomain(getContext());
    }

    public String getSipPort() {
        return AppPreferences.getSipPort(getContext());
    }

    /**
     * 获取用户名
     */
    public String getUsername() {
        return SharedPrefsUtils.getStringOrDefault(getContext(), "LoginInfo", "username", "");
    }

    /**
     * 创建json参数
     */
    public JSONObject buildJsonParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("userid", getUserId());
            params.put("sessionid", getSessionId());
            // Carries the user agent, "RoamPhone/" followed by the app version, under the key
            // versionName.
            params.put("versionName",getUserAgent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取请求头里面的认证信息
     */
    public String getAuthorizationHeader() {
        String userId = getUserId();
        String sessionId = getSessionId();
        // For example, userId "42" and sessionId "abc" encode "42:abc" to "NDI6YWJj"; NO_WRAP
        // keeps the header on one line.
        return "Basic " + Base64.encodeToString((userId + ":" + sessionId).getBytes(), Base64.NO_WRAP);
    }

    public void loginSip(String userId, String password, String userName) {
        // Joins the SIP domain and port as "host:port", which registerSipAccount uses both in the
        // identity and as the proxy.
        registerSipAccount(userId, password, userName, AppPreferences.getSipDomain(getContext()) + ":" + AppPreferences.getSipPort(getContext()));
    }

    /**
     * 当前登录的用户
     */
    public boolean isCurrentUser(String userName) {
        // Returns false for a blank name or when neither phone nor username is stored; otherwise
        // the match is exact and case-sensitive.
        if (StringUtil.isBlank(userName)) {
            return false;
        }
        String phone = getPhone();
        if (StringUtil.isBlank(phone)) {
            return false;
        }
        return phone.equals((userName));
    }

    public void registerSipAccount(String userId, String password, String userName, String domain) {
        // For example, userName "1001" with domain "host:5060" gives "sip:1001@host:5060".
        String identity = "sip:" + userName + "@" + domain;

        LinphoneAddress address;
        try {
            address = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        } catch (LinphoneCoreException e) {
            // An identity that cannot be parsed ends the call silently, with no account added.
            return;
        }

        //只有当lc不是空时才使用其成员对象
        if (!LinphoneManager.isInstanciated()) {
            return;
        }

        LinphoneProxyConfig[] prxCfgs = LinphoneManager.getLc().getProxyConfigList();
        LinphoneAuthInfo[] authInfos = LinphoneManager.getLc().getAuthInfosList();
        if (prxCfgs != null && authInfos != null) {
            //检查这个帐户是否已经被添加
            for (int i = 0; i < prxCfgs.length; i++) {
                // An identical identity string means the account already exists, so nothing
                // changes; this check only runs when both lists are non-null.
                if (prxCfgs[i].getIdentity().equals(address.asString())) {
                    return;
                }
            }
        }

        LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
                .setUsername(userName).setDomain(domain).setUserId(userId).setPassword(password);

        //设置传输
        String transport = AppPreferences.getTransport(getContext());
        // Compared case-insensitively; any value other than tls or tcp falls through to UDP.
        if (transport.equalsIgnoreCase("tls")) {
            builder.setTransport(LinphoneAddress.TransportType.LinphoneTransportTls);
        } else if (transport.equalsIgnoreCase("tcp")) {
            builder.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp);
        } else {
            builder.setTransport(LinphoneAddress.TransportType.LinphoneTransportUdp);
        }

        // The domain part of the parsed identity is reused for the quality-report collector, the
        // realm and the STUN server.
        String addressDomain = address.getDomain();
        builder.setProxy(domain)
                .setExpires("600")
                .setOutboundProxyEnabled(true)
                .setAvpfEnabled(true)
                .setAvpfRRInterval(3)
                .setQualityReportingCollector("sip:voip-metrics@" + addressDomain)
                .setQualityReportingEnabled(true)
                .setQualityReportingInterval(180)
                .setRealm(addressDomain)
                .setNoDefault(!isCurrentUser(userName));

        LinphonePreferences prefs = LinphonePreferences.instance();
        // These are global Linphone preferences, so they affect every account: STUN on the
        // account's domain, ICE on, TURN off.
        prefs.setStunServer(addressDomain);
        prefs.setIceEnabled(true);
        prefs.setTurnEnabled(false);

        String regId = prefs.getPushNotificationRegistrationID();
        String platform = prefs.getPushNotificationPlatform();
        String appId = prefs.getPushNotificationAppID();
        // Push parameters are added only when all three values are non-blank, in the form
        // "app-id=…;pn-type=…;pn-tok=…".
        if (StringUtil.isNotBlank(regId) && StringUtil.isNotBlank(platform) && StringUtil.isNotBlank(appId))
            builder.setContactParameters("app-id=" + appId + ";pn-type=" + platform + ";pn-tok=" + regId);

        try {
            builder.saveNewAccount();
        } catch (LinphoneCoreException e) {
            // A failed save is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * 获取版本号
     */
    public String getAppVersion() {
        return AppInfo.getAppVersion(getContext());
    }

    /**
     * 获取UserAgent
     */
    public String getUserAgent() {
        return "RoamPhone/"+AppInfo.getAppVersion(getContext());
    }

    /**
     * 注销账号
     */
    public void logout(boolean clearLogin) {
        // The roam phone and the in-memory touchDbModels are always reset, and all Linphone auth
        // infos and proxy configs are cleared, not just this user's; stored login fields go only
        // when clearLogin is true.
        saveRoamPhone("");
        RoamApplication.touchDbModels = new ArrayList<>();
        if (LinphoneManager.isInstanciated()) {
            LinphoneManager.getLc().clearAuthInfos();
            LinphoneManager.getLc().clearProxyConfigs();
        }
        //清空登录信息
        if (clearLogin) {
            clearLoginInfo();
        }

        //统计退出登录
        MobclickAgent.onProfileSignOff();
    }

    /**
     * 移除SIP账号
     */
    public void removeSipAccount(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }

        if (!LinphoneManager.isInstanciated()) {
            return;
        }

        LinphoneProxyConfig[] prxCfgs = LinphoneManager.getLc().getProxyConfigList();
        LinphoneAuthInfo[] authInfos = LinphoneManager.getLc().getAuthInfosList();

        if (prxCfgs != null && authInfos != null) {

            for (int i = 0, l = prxCfgs.length; i < l; i++) {
                // Matches on the user part extracted from each proxy identity; the first match is
                // removed and the method returns.
                if (username.equals(SipUris.extractSipUser(prxCfgs[i].getIdentity()))) {

                    LinphoneManager.getLc().removeProxyConfig(prxCfgs[i]);
                    // The auth info at the same index as the matched proxy is removed, but only
                    // when that index exists in the auth list.
                    if (i < authInfos.length) {
                        LinphoneManager.getLc().removeAuthInfo(authInfos[i]);
                    }

                    return;
                }
            }
        }
    }
}
