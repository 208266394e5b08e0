/* Stand-in for the unserved ExoPlayer 2 library: the track group array type passed to listeners. */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
