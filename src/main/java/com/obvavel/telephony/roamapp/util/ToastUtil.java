/*
 * Shows short toasts from a string, a string resource or a server error number; every path ends in
 * the first method.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        // The application context keeps the toast from holding on to an activity.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int textRes) {
        show(context, context.getString(textRes));
    }

    /** Shows the text that ErrorMessages gives for a server error number. */
    public static void showError(Context context, int errorNo) {
        show(context, ErrorMessages.getErrorMessageRes(errorNo));
    }
}
