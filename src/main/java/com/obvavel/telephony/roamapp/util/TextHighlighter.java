/*
 * Returns a spannable copy of a text with at most one coloured match; nothing is kept between
 * calls.
 */
package com.obvavel.telephony.roamapp.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first occurrence of a keyword in a text.
 */
public class TextHighlighter {

    /** A null text gives an empty string; a null or empty keyword, or one not found, colours nothing. */
    public static SpannableString highlight(String text, String keyword, int color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // Both sides are upper-cased so the match ignores case: "Hello World" with "wor" gives
        // start 6 and colours "Wor", positions 6 to 9.
        int start = TextUtils.isEmpty(keyword) ? -1 : span.toString().toUpperCase().indexOf(keyword.toUpperCase());
        if (start >= 0) {
            // EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncoloured.
            span.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
