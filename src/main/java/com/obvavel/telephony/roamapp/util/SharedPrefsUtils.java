/*
 * Thin wrappers over private-mode SharedPreferences files named by prefName. Writes go through
 * apply, so they reach memory at once and disk in the background.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    public static void clearPrefs(Context context, String prefName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static void putPref(Context context, String prefName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        // A null value writes nothing and leaves the existing entry unchanged, so it cannot be
        // used to remove a key.
        if (value == null) {
            return;
        }
        // Dispatch is by simple class name, so only Integer, Boolean, String and Long are stored.
        // Any other type, such as Float, throws RuntimeException before apply.
        String type = value.getClass().getSimpleName();
        if ("Integer".equals(type)) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            throw new RuntimeException();
        }
        editor.apply();
    }

    public static int getInt(Context context, String prefName, String key, int defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static String getString(Context context, String prefName, String key) {
        // Returns null when the key is absent. A stored value of another type makes
        // SharedPreferences throw ClassCastException.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static String getStringOrDefault(Context context, String prefName, String key, String defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

}
