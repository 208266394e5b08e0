/*
 * Keeps an opened flag and draws a pill track with a knob from it. With a listener set, a tap only
 * asks for a change: the state moves when the listener calls toggleSwitch or setOpened, and
 * ignoring the call leaves the switch as it was. setOpened and toggleSwitch never notify the
 * listener.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvavel.telephony.roamapp.R;

/**
 * An on/off switch. A tap reports the wished state to the listener, which applies it with
 * toggleSwitch; with no listener the tap applies it at once.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void onStateChanged(SwitchView view, boolean isOpened);
    }

    private boolean opened;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The value passed is the opposite of the current state; opened itself is
                    // still unchanged at this point.
                    listener.onStateChanged(SwitchView.this, !opened);
                } else {
                    toggleSwitch(!opened);
                }
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void toggleSwitch(boolean opened) {
        setOpened(opened);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes the ends round: a 60 by 30 view has r 15, and the knob
        // sits at x 45 when opened and x 15 when closed, with radius 13.
        float h = getHeight(), w = getWidth(), r = h / 2;
        track.set(0, 0, w, h);
        // The colours are read from resources on every draw.
        paint.setColor(opened ? getResources().getColor(R.color.roam_color) : getResources().getColor(R.color.color_D1D5DB));
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(opened ? w - r : r, r, r - 2, paint);
    }
}
