/* Stand-in for the unserved ExoPlayer 2 library: the data source factory (MediaPlayer reads the file itself). */
package com.google.android.exoplayer2.k;

import android.content.Context;

public class m {
    public m(Context context, String userAgent) {
    }
}
