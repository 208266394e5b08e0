/* Stand-in for the unserved ExoPlayer 2 library: the track selection array type passed to listeners. */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
