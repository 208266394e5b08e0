/* Stand-in for the unserved ExoPlayer 2 library: the player factory. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        // Selector and load control ignored, unlike ExoPlayer.
        return new SimpleExoPlayer(context);
    }
}
