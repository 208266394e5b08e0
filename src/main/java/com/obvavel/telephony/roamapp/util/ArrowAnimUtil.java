/*
 * Gives pixel offsets and a rocking animation for the header's right button (textBtn) when a popup
 * opens; neither method keeps state.
 */
package com.obvavel.telephony.roamapp.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.obvavel.telephony.roamapp.R;

/**
 * Helpers for the drop-down popups opened from a header button.
 */
public class ArrowAnimUtil {

    /**
     * The popup's x offset in pixels: value in the TypedValue unit given, e.g. (1, -90f) is -90dp.
     */
    public static int getXOffset(int unit, float value, Context context) {
        // The cast truncates toward zero: -90dp at a density of 2.75 is -247.5 px, which gives
        // -247.
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Turns the header's right button by degrees and back, times over, as the popup opens.
     */
    public static void rotate(int times, float degrees, Activity activity) {
        // Does nothing when the activity's layout has no view with this id.
        View button = activity.findViewById(R.id.textBtn);
        if (button != null) {
            RotateAnimation animation = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(150);
            animation.setRepeatMode(Animation.REVERSE);
            // With REVERSE each repeat plays the other way, so 2*times-1 repeats give times
            // out-and-back swings that end at rest; times 2 makes four 150 ms runs, 600 ms in all.
            animation.setRepeatCount(2 * times - 1);
            button.startAnimation(animation);
        }
    }
}
