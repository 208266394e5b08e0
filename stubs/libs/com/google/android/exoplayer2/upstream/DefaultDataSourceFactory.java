/* Stand-in for the unserved ExoPlayer 2 library: the data source factory (MediaPlayer reads the file itself). */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
