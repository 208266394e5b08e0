/*
 * Three direction modes, each tied to an integer code; fromValue() maps a code back to its
 * constant and returns BOTH for any unknown code.
 */
package com.obvavel.telephony.roamapp.view;

public enum DirectionMode {

    TOP(0),
    BOTTOM(1),
    BOTH(2);

    private int value;

    private DirectionMode(int value) {
        this.value = value;
    }

    /**
     * Construct a DirectionMode from an integer value
     */
    public static DirectionMode fromValue(int enumValue) {
        for (DirectionMode e : DirectionMode.values()) {
            if (e.value == enumValue)
                return e;
        }
        return BOTH;
    }
}
