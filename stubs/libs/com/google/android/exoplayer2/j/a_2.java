/* Stand-in for the unserved ExoPlayer 2 library: the track selection, with its factory a_3. */
package com.google.android.exoplayer2.j;

import com.google.android.exoplayer2.k.k;

public class a_2 {
    public static class a_3 {
        public a_3(k bandwidthMeter) {
        }
    }
}
