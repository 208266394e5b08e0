/*
 * Wraps Gson for parsing JSON into typed objects, returning null instead of throwing when the
 * input is blank or can't be parsed. The TypeToken path builds a fresh Gson with a date format on
 * each call, while fromJsonType uses createGson, which also skips final fields.
 */
package com.obvavel.telephony.roamapp.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class GsonUtils {
    private static boolean isBlank(String str) {
        return str == null || "".equals(str.trim());
    }

    public static <T> T fromJsonWithFormat(String json, TypeToken<T> typeToken, String dateFormat) {
        if (isBlank(json)) return null;
        if (isBlank(dateFormat)) {
            // A null or whitespace-only format falls back to this pattern, so fromJson always
            // parses dates as yyyy-MM-dd HH:mm:ss.
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        }
        Gson gson = new GsonBuilder().setDateFormat(dateFormat).create();
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(json + " 无法转换为 " + typeToken.getRawType().getName() + " 对象!", e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return fromJsonWithFormat(json, typeToken, null);
    }

    public static <T> T fromJsonType(String json, Type type) {
        // Unlike fromJsonWithFormat there is no blank check here; parse failures are printed and
        // give null.
        try {
            return createGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        return builder.create();
    }
}
