/*
 * Draws a battery scaled to its own size on every draw, with the fill width set by power; setPower
 * and setLight only store a value and redraw.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery icon of the status bar: an outline with a cap, filled to the charge level. Light
 * mode draws it white, otherwise black.
 */
public class BatteryView extends View {

    /**
     * Starts full, so the icon shows 100 until setPower is called.
     */
    private int power = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    /** The charge level, 0 to 100. */
    public void setPower(int power) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    public void setLight(boolean light) {
        paint.setColor(light ? Color.WHITE : Color.BLACK);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 48 by 20 px view this gives cap 4 and stroke 2; the stroke is never thinner than 1
        // px.
        float w = getWidth(), h = getHeight(), cap = w / 12, stroke = Math.max(1, h / 10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The outline is inset by half the stroke so it stays inside the view, and it ends where
        // the cap begins.
        canvas.drawRect(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, paint);
        // The fill stays one stroke inside the outline; at 48 by 20 the inner width is 48 - 4 - 6
        // = 38, so power 50 fills x 3 to 22.
        float inner = w - cap - 3 * stroke;
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + inner * power / 100, h - stroke * 1.5f, paint);
    }
}
