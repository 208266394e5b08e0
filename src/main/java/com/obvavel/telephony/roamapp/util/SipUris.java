/*
 * Converts between SIP URI strings and the phone numbers or parameters they carry. extractSipUser
 * and extractParam parse; resolveParam and resolveToTarget choose between a key parameter and a
 * user part, treating the "autodispatch" user specially; buildSipUri makes the "T"-prefixed form
 * that extractSipUser undoes.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.ComponentName;

import com.obvavel.telephony.roamapp.base.SessionManager;

public class SipUris {
    /**
     * Explicit component naming PrivilegedOutgoingCallBroadcaster in the com.android.phone
     * package.
     */
    public static final ComponentName OUTGOING_CALL_COMPONENT = new ComponentName("com.android.phone",
            "com.android.phone.PrivilegedOutgoingCallBroadcaster");

    /**
     * 解析SIP用户(电话号码)
     *
     * @param uri SIP URI
     */
    public static String extractSipUser(String uri) {
        // The user is the text between the first "sip:" and the first "@", minus one leading "T";
        // e.g. "<sip:T13800@host>" gives "13800". Without both markers the input comes back
        // unchanged.
        int index = uri.indexOf("sip:");
        int atIndex = uri.indexOf("@");
        if (index != -1 && atIndex != -1) {
            String shortUri = uri.substring(index + 4, atIndex);

            if (shortUri.startsWith("T")) {
                return shortUri.substring(1);
            } else {
                return shortUri;
            }
        }
        return uri;
    }

    public static String parseToParam(String uri) {
        return resolveParam(null, uri, "to");
    }

    /**
     * 解析分机
     *
     * @param uri      SIP URI
     */
    public static String extractParam(String uri, String keyParam) {
        // "+86" and all spaces are removed before searching, e.g. "<sip:x@h;to=+86 138>" gives
        // "138". The value ends at the first ">" or ";" after it.
        uri = uri.replace("+86", "");
        uri = uri.replace(" ", "");
        int toIndex = uri.indexOf(keyParam + "=");
        // The check is > 0, so a key at the very start of the string is treated as absent and null
        // is returned.
        if (toIndex > 0) {
            String result;
            if (uri.indexOf(">", toIndex) > 0) {
                result = uri.substring(toIndex + keyParam.length() + 1, uri.indexOf(">", toIndex));
            } else {
                result = uri.substring(toIndex + keyParam.length() + 1);
            }
            if (result.indexOf(";") > 0) {
                result = result.split(";")[0];
            }
            return result;
        }
        return null;
    }

    /**
     * 解析分机
     *
     * @param fromUri   来源SIP URI
     * @param targetUri 目标SIP URI
     */
    public static String resolveParam(String fromUri, String targetUri, String keyParam) {
        String targetParam = extractParam(targetUri, keyParam);
        if (targetParam != null) {
            return targetParam;
        } else {
            String extractResult = extractSipUser(targetUri);
            // With no key parameter and a target user of "autodispatch", the from user is used
            // when fromUri is given; parseToParam passes null and so gets "autodispatch" back.
            if (extractResult.equals("autodispatch")) {
                return fromUri == null ? extractResult : extractSipUser(fromUri);
            }
            return extractResult;
        }
    }

    public static String resolveToTarget(String targetUri, String fromUri) {
        // Arguments are target then from, and the fallback is the reverse of resolveParam: without
        // a "to" parameter the from user wins, and the target user is used only when the from user
        // is "autodispatch".
        String targetParam = extractParam(targetUri, "to");
        if (targetParam != null) {
            return targetParam;
        } else {
            String extractResult = extractSipUser(fromUri);
            if (extractResult.equals("autodispatch")) {
                return extractSipUser(targetUri);
            }
            return extractResult;
        }
    }

    /**
     * 根据电话号码生成SIP URI
     */
    public static String buildSipUri(String sipUser) {
        // Builds "sip:T<user>@<domain>:<port>". The "T" prefix is the one extractSipUser
        // strips.
        return "sip:T" + sipUser + "@" + SessionManager.getInstance().getSipDomain()
                + ":" + SessionManager.getInstance().getSipPort();
    }
}
