/*
 * Feeds a list of strings to NumberPicker as labels for the values 0 to size - 1, so positions are
 * list indexes.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A scroll wheel of texts; the platform's NumberPicker does the work.
 */
public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        // The old labels are cleared first, so they are never checked against the new range.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list gives -1, which NumberPicker rejects with an exception.
        setMaxValue(data.size() - 1);
        setDisplayedValues(data.toArray(new String[0]));
        setWrapSelectorWheel(false);
        // Keeps the picker's inner text field from taking focus and opening the keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
