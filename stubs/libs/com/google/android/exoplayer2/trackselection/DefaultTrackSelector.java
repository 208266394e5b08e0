/* Stand-in for the unserved ExoPlayer 2 library: the track selector (a single audio track needs no choice). */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
