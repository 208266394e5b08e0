/*
 * Sets the status bar colour and layout flags on an activity's window. setColor also decides
 * whether content extends under the bar. setLightMode only ever adds a flag.
 */
package com.obvavel.telephony.roamapp.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the system status bar. A null colour makes it transparent and lets the screen draw
 * under it (the screens draw their own status bar there).
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, Integer color) {
        // Below Android 5.0 the window has no status bar colour, so nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would override the colour set below, and the window paints the
        // bar only with the draws-backgrounds flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color == null ? Color.TRANSPARENT : color);
        View decor = window.getDecorView();
        // OR keeps the visibility flags already on the decor view; LAYOUT_STABLE keeps the insets
        // steady as bars show or hide.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (color == null) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Dark status bar icons, for a light bar. */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // The flag is only added, never cleared here, and setColor keeps existing flags, so
            // the dark icons stay.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
