/*
 * Reads the app's own version name from the package manager.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    /** The version name from the manifest, or "" when the package cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package data; versionName is null when the manifest sets
            // none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
