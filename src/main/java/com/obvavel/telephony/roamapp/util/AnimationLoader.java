/*
 * Loads an animation resource by id through the platform's AnimationUtils, adding nothing on top.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationLoader {

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
