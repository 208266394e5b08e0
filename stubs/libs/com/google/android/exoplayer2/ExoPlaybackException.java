/* Stand-in for the unserved ExoPlayer 2 library: the playback error passed to listeners. */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
