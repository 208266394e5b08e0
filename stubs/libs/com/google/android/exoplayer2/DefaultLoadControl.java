/* Stand-in for the unserved ExoPlayer 2 library: the load control handed to the player factory (nothing to set here). */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
