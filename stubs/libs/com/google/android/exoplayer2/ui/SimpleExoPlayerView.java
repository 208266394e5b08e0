/* Stand-in for the unserved ExoPlayer 2 library: the player view. It draws no controller; a tap plays or pauses. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.af;

public class SimpleExoPlayerView extends FrameLayout {
    private af player;
    private boolean playing;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                playing = !playing;
                player.a(playing);
            }
        });
    }

    public void setPlayer(af player) {
        this.player = player;
        playing = false;
    }

    // No controller is drawn, so its settings have nothing to act on.
    public void setControllerShowTimeoutMs(int timeoutMs) {
    }

    public void setControllerAutoShow(boolean autoShow) {
    }

    public void setControllerHideOnTouch(boolean hideOnTouch) {
    }

    public void setControllerVisibilityListener(b_2 listener) {
    }
}
