/*
 * Null-tolerant emptiness checks for strings.
 */
package com.obvavel.telephony.roamapp.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        // Whitespace-only strings such as "  " count as blank but not as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
