/*
 * Checked exception with an optional message; the no-argument constructor passes null, so its
 * message stays null.
 */
package com.obvavel.telephony.roamapp.bean;

public class WAVFormatNotSupportedException extends Exception {

    public WAVFormatNotSupportedException() {
        this(null);
    }

    public WAVFormatNotSupportedException(String message) {
        super(message);
    }
}
