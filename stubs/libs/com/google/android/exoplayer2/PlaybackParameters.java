/* Stand-in for the unserved ExoPlayer 2 library: the playback parameters type passed to listeners. */
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
