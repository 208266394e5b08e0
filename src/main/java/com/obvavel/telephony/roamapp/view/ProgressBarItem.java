/*
 * Starts or stops a spin whenever its image is set: any non-empty image rotates without end, and
 * clearing the image clears the animation.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An image that spins while it shows one (the "sending" mark of a chat bubble) and stands still
 * without one.
 */
public class ProgressBarItem extends ImageView {

    public ProgressBarItem(Context context) {
        super(context);
    }

    public ProgressBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Resource id 0 means no image, which stops the spin.
        spin(resId != 0);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        spin(drawable != null);
    }

    private void spin(boolean on) {
        if (!on) {
            clearAnimation();
            return;
        }
        // Pivots at the view's centre so it turns in place.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        // Linear timing keeps a steady speed of one turn per second, with no easing at each
        // repeat.
        rotation.setInterpolator(new LinearInterpolator());
        // Each image set starts a fresh rotation from 0 degrees and replaces any running one.
        startAnimation(rotation);
    }
}
