/* Stand-in for the unserved ExoPlayer 2 library: the player, which plays the file through android.media.MediaPlayer. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private static final int STATE_ENDED = 4;

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    // Only the ended state is ever sent; ExoPlayer also reports buffering and
                    // ready.
                    listener.onPlayerStateChanged(playWhenReady, STATE_ENDED);
                }
            }
        });
    }

    /** Adds a listener. */
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Prepares the source; a failure goes to the listeners as an error. */
    public void prepare(ExtractorMediaSource source) {
        try {
            mediaPlayer.setDataSource(context, source.uri);
            // Prepares synchronously here; ExoPlayer prepares on its own thread.
            mediaPlayer.prepare();
            prepared = true;
            if (playWhenReady) mediaPlayer.start();
        } catch (Exception e) {
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(new ExoPlaybackException(e));
            }
        }
    }

    /** Plays when true, pauses when false. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) return;
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Seeks to the position in milliseconds. */
    public void seekTo(long positionMs) {
        // Dropped before prepare; ExoPlayer keeps a seek made earlier.
        if (prepared) mediaPlayer.seekTo((int) positionMs);
    }

    /** Stops playback. */
    public void stop() {
        if (prepared) mediaPlayer.stop();
        prepared = false;
    }

    /** Releases the player. */
    public void release() {
        mediaPlayer.release();
        prepared = false;
    }
}
