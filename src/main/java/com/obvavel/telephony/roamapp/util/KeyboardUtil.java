/*
 * Both methods go through the system InputMethodManager and keep no state.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for an input view.
 */
public class KeyboardUtil {

    public static void showKeyboard(View view, Context context) {
        // The input method opens only for a focused view, so focus is taken first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
        // decline it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token picks which window's input is closed; flags 0 hides the keyboard
        // however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
