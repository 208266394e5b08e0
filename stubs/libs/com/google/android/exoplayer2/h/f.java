/* Stand-in for the unserved ExoPlayer 2 library: the media source for one file Uri. */
package com.google.android.exoplayer2.h;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.e.c_2;
import com.google.android.exoplayer2.k.m;

public class f {
    public final Uri uri;

    public f(Uri uri, m dataSourceFactory, c_2 extractorsFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }
}
