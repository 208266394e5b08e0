/* Stand-in for the unserved ExoPlayer 2 library: the player factory. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.j.c;

public class j_2 {
    public static af a(Context context, c trackSelector, e_2 loadControl) {
        return new af(context);
    }
}
