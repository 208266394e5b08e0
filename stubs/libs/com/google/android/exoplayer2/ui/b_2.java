/* Stand-in for the unserved ExoPlayer 2 library: the controller visibility listener. */
package com.google.android.exoplayer2.ui;

public interface b_2 {
    void a(int visibility);
}
