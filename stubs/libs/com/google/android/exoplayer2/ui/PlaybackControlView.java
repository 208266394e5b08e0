/* Stand-in for the unserved ExoPlayer 2 library: the player controls, here only their visibility listener type. */
package com.google.android.exoplayer2.ui;

public class PlaybackControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
