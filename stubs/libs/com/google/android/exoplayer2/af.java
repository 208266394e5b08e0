/* Stand-in for the unserved ExoPlayer 2 library: the player, which plays the file through android.media.MediaPlayer. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.h.f;

import java.util.ArrayList;
import java.util.List;

public class af implements y {
    private static final int STATE_ENDED = 4;

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<y.b_2> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;

    af(Context context) {
        this.context = context;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (y.b_2 listener : new ArrayList<>(listeners)) {
                    listener.a(playWhenReady, STATE_ENDED);
                }
            }
        });
    }

    /** Adds a listener. */
    public void a(y.b_2 listener) {
        listeners.add(listener);
    }

    /** Prepares the source; a failure goes to the listeners as an error. */
    public void a(f source) {
        try {
            mediaPlayer.setDataSource(context, source.uri);
            mediaPlayer.prepare();
            prepared = true;
            if (playWhenReady) mediaPlayer.start();
        } catch (Exception e) {
            for (y.b_2 listener : new ArrayList<>(listeners)) {
                listener.a(new h_2(e));
            }
        }
    }

    /** Plays when true, pauses when false. */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) return;
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Seeks to the position in milliseconds. */
    public void a(long positionMs) {
        if (prepared) mediaPlayer.seekTo((int) positionMs);
    }

    /** Stops playback. */
    public void j() {
        if (prepared) mediaPlayer.stop();
        prepared = false;
    }

    /** Releases the player. */
    public void i() {
        mediaPlayer.release();
        prepared = false;
    }
}
