/*
 * Typed accessors over SharedPreferences, routed through SharedPrefsUtils and grouped into files
 * by area: upgrade info, SIP and server login settings, per-contact avatar URIs, first-run and
 * helper-URL flags, and user settings. Each getter supplies its own default for an absent key, so
 * only getAvatarUri can return nothing. Setters write through apply and skip null values, which
 * leaves the old entry in place.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.net.Uri;

import com.obvavel.telephony.roamapp.R;

import java.io.File;
import java.net.URI;

public class AppPreferences {

    /**
     * Writes four keys into the UpgradeCheck file. Any argument that is null is skipped by
     * putPref, so that key keeps whatever an earlier call stored.
     */
    public static void saveUpgradeInfo(Context context, Boolean isUp, String version, String message, String upLoadApkUrl) {
        SharedPrefsUtils.putPref(context, "UpgradeCheck", "isUp", isUp);
        SharedPrefsUtils.putPref(context, "UpgradeCheck", "version", version);
        SharedPrefsUtils.putPref(context, "UpgradeCheck", "message", message);
        SharedPrefsUtils.putPref(context, "UpgradeCheck", "upLoadApkUrl", upLoadApkUrl);
    }

    public static String getSipDomain(Context context) {
        return SharedPrefsUtils.getStringOrDefault(context, "LoginInfo", "sip_domain", "sip.vendor.example");
    }

    public static void setSipDomain(Context context, String value) {
        SharedPrefsUtils.putPref(context, "LoginInfo", "sip_domain", value);
    }

    /**
     * The port is kept as a String, so callers parse it themselves. Reading returns the default
     * without writing it.
     */
    public static String getSipPort(Context context) {
        return SharedPrefsUtils.getStringOrDefault(context, "LoginInfo", "sip_port", "5061");
    }

    public static void setSipPort(Context context, String value) {
        SharedPrefsUtils.putPref(context, "LoginInfo", "sip_port", value);
    }

    public static String getTransport(Context context) {
        return SharedPrefsUtils.getStringOrDefault(context,"LoginInfo", "transport", "tls");
    }

    public static void setTransport(Context context, String value) {
        SharedPrefsUtils.putPref(context, "LoginInfo", "transport", value);
    }

    public static String getUcDomain(Context context) {
        return SharedPrefsUtils.getStringOrDefault(context,"LoginInfo", "uc_domain", "https://www.vendor.example");
    }

    public static void setUcDomain(Context context, String value) {
        SharedPrefsUtils.putPref(context, "LoginInfo", "uc_domain", value);
    }

    /**
     * Avatars live in the avatar file under "uri" plus the id, so id 42 gives key uri42. The
     * stored string must be an absolute file: URI, because java.io.File(URI) throws
     * IllegalArgumentException otherwise. Null comes back when nothing is stored or when the file
     * no longer exists, so a deleted image acts like no avatar.
     */
    public static Uri getAvatarUri(Context context, String id) {
        String uri = SharedPrefsUtils.getString(context,"avatar", "uri" + id);
        if (uri != null) {
            URI u = URI.create(uri);
            File file = new File(u);
            if (file.exists()) {
                return Uri.parse(uri);
            }
        }
        return null;
    }

    public static void setAvatarUri(Context context, String id, Uri uri) {
        // uri must be non-null. Its string form is what getAvatarUri later parses back into a file
        // path.
        SharedPrefsUtils.putPref(context, "avatar", "uri" + id, uri.toString());
    }

    public static boolean isFirstOpen(Context context) {
        return SharedPrefsUtils.getBoolean(context, "common_info", "first_open", true);
    }

    public static void setFirstOpen(Context context, boolean firstOpen) {
        SharedPrefsUtils.putPref(context, "common_info", "first_open", firstOpen);
    }

    public static String getHelperUrl(Context context) {
        // The default comes from a string resource, so it follows the device locale until a value
        // is stored.
        return SharedPrefsUtils.getStringOrDefault(context, "common_info", "helper_url", context.getString(R.string.helper_url));
    }

    public static void setHelperUrl(Context context, String helperUrl) {
        SharedPrefsUtils.putPref(context, "common_info", "helper_url", helperUrl);
    }

    public static int getVersionCode(Context context) {
        // Zero means no version code has been stored yet.
        return SharedPrefsUtils.getInt(context, "common_info", "version_code", 0);
    }

    public static void setVersionCode(Context context, int versionCode) {
        SharedPrefsUtils.putPref(context, "common_info", "version_code", versionCode);
    }

    public static boolean isFirstOpenAuthorization(Context context) {
        return SharedPrefsUtils.getBoolean(context, "common_info", "first_open_authorization", true);
    }

    public static void setFirstOpenAuthorization(Context context, boolean open) {
        SharedPrefsUtils.putPref(context, "common_info", "first_open_authorization", open);
    }

    public static boolean isTouchTone(Context context) {
        return SharedPrefsUtils.getBoolean(context, "setting_info", "touch_tone", true);
    }

    public static void setTouchTone(Context context, boolean touchTone) {
        SharedPrefsUtils.putPref(context, "setting_info", "touch_tone", touchTone);
    }

    public static boolean isMsgContentShow(Context context) {
        return SharedPrefsUtils.getBoolean(context, "setting_info", "msg_content_show", true);
    }

    public static void setMsgContentShow(Context context, boolean msgContentShow) {
        SharedPrefsUtils.putPref(context, "setting_info", "msg_content_show", msgContentShow);
    }

    public static String getStatusbarShow(Context context) {
        // An empty string means no box is selected. TouchManager fills this key with a box devId
        // the first time it needs a selection.
        return SharedPrefsUtils.getStringOrDefault(context, "LoginInfo", "roma_statusbar_show", "");
    }

    public static void setStatusbarShow(Context context, String value) {
        SharedPrefsUtils.putPref(context, "LoginInfo", "roma_statusbar_show", value);
    }

}
