/*
 * On every draw, clips the platform's image drawing to a centred circle, then paints the label
 * over it without the clip. setLabel only stores the text and size and redraws.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image cut to a circle, with an optional label (such as a name's first letter) drawn on it.
 */
public class RoundImageView extends ImageView {

    private final Path clip = new Path();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label = "";

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws text on the avatar in the given size (sp); an empty text draws nothing. */
    public void setLabel(String text, int textSizeSp) {
        label = text == null ? "" : text;
        // Converted from sp to pixels with the current display metrics, so it follows the font
        // scale.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        clip.reset();
        // The radius is half the shorter side, so a 100 by 60 view gets a circle of radius 30
        // centred at (50, 30).
        clip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring before the label keeps the clip off the later drawing.
        canvas.restore();
        if (label.length() > 0) {
            // Ascent is negative, so this centres the text height on cy: ascent -30 and descent 8
            // put the baseline at cy + 11.
            canvas.drawText(label, cx, cy - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
        }
    }
}
