/* Stand-in for the unserved ExoPlayer 2 library: the timeline type passed to listeners. */
package com.google.android.exoplayer2;

public class Timeline {
}
