/* Stand-in for the unserved ExoPlayer 2 library: the track selector (a single audio track needs no choice). */
package com.google.android.exoplayer2.j;

public class c {
    public c(a_2.a_3 trackSelectionFactory) {
    }
}
