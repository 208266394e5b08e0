/* Stand-in for the unserved ExoPlayer 2 library: the playback error passed to listeners. */
package com.google.android.exoplayer2;

public class h_2 extends Exception {
    public h_2(Throwable cause) {
        super(cause);
    }
}
