/* Stand-in for the unserved ExoPlayer 2 library: the user agent helper. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        // Unlike ExoPlayer, omits app and library versions.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
