/* Stand-in for the unserved ExoPlayer 2 library: the player view. Its controller is one play/pause control with a word; a tap plays or pauses. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.obvavel.telephony.roamapp.R;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private boolean playing;
    private final TextView control;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        control = new TextView(context);
        control.setPadding(2 * padding, padding, 2 * padding, padding);
        control.setTextColor(Color.WHITE);
        addView(control, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showControl();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word follows taps, not player events as in ExoPlayer's controller.
                if (player == null) return;
                playing = !playing;
                player.setPlayWhenReady(playing);
                showControl();
            }
        });
    }

    /** Shows the word and colour of what a tap does: play (green) or pause (grey). */
    private void showControl() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(playing ? 0xFF455A64 : 0xFF2E7D32);
        control.setBackground(shape);
        control.setText(playing ? R.string.pause : R.string.play);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        playing = false;
        showControl();
    }

    // The control always shows, so the controller's settings have nothing to act on.
    public void setControllerShowTimeoutMs(int timeoutMs) {
    }

    public void setControllerAutoShow(boolean autoShow) {
    }

    public void setControllerHideOnTouch(boolean hideOnTouch) {
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
    }
}
