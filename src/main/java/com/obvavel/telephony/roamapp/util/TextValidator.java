/*
 * Regex checks on entered text: Chinese characters, digit strings, IPv4 addresses and a three-tier
 * password rating.
 */
package com.obvavel.telephony.roamapp.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextValidator {
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[+]?[0-9]+");
    /**
     * Like NUMBER_PATTERN but needing eight or more digits, so "12345678" matches and "+1234567"
     * does not.
     */
    private static final Pattern LONG_NUMBER_PATTERN = Pattern.compile("[+]?[0-9]{8,}");

    /**
     * Used with find(), so one character in U+4E00 to U+9FA5 anywhere in the text is enough.
     */
    private static final Pattern CHINESE_PATTERN = Pattern.compile("[\u4E00-\u9FA5]+");

    public static boolean containsChinese(String text) {
        return CHINESE_PATTERN.matcher(text).find();
    }

    public static boolean isNumeric(String text) {
        return NUMBER_PATTERN.matcher(text).matches();
    }

    public static boolean isLongNumber(String text) {
        return LONG_NUMBER_PATTERN.matcher(text).matches();
    }

    /**
     * 是否IP地址
     */
    public static boolean isIpAddress(String ipAddress) {
        if (ipAddress == null || ipAddress.isEmpty()) {
            return false;
        }

        String regexp = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(ipAddress);
        if (matcher.matches()) {
            return true;
        }

        return false;
    }

    /**
     * 校验密码强度
     */
    public static String getPasswordStrength(String password) {
        // A single character class (all digits including "", all letters, or all non-word
        // characters) gives the first tier; no digits, digits with symbols only, or word
        // characters only such as "abc_1" give the second; anything else, e.g. "ab1!", gives the
        // third.
        if (password.matches("\\d*")) {
            return "弱";
        } else if (password.matches("[a-zA-Z]+")) {
            return "弱";
        } else if (password.matches("\\W+$")) {
            return "弱";
        }

        if (password.matches("\\D*")) {
            return "中";
        } else if (password.matches("[\\d\\W]*")) {
            return "中";
        } else if (password.matches("\\w*")) {
            return "中";
        }

        if (password.matches("[\\w\\W]*")) {
            return "强";
        }
        return password;
    }
}
