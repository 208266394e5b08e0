/* Stand-in for the unserved ExoPlayer 2 library: the player type and its event listener b_2. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.h.p;
import com.google.android.exoplayer2.j.g;

public interface y {

    /** Player events: a(boolean,int) state changed (4 = ended), a(h_2) error; the others are not sent by this stand-in. */
    interface b_2 {
        void a(boolean playWhenReady, int playbackState);

        void a(boolean isLoading);

        void b(boolean shuffleModeEnabled);

        void a();

        void a(w playbackParameters);

        void b(int repeatMode);

        void a_(int reason);

        void a(p trackGroups, g trackSelections);

        void a(ag timeline, Object manifest, int reason);

        void a(h_2 error);
    }
}
