/*
 * Limits input to six characters and replaces EditText's drawing with six boxes, one character in
 * each. A TextWatcher added in the constructor forwards each change to the listener from
 * setTextChangedListener and reports completion once six characters are in.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A check-code field shown as one box a digit. The listener hears every change and, once all
 * boxes are filled, the complete code.
 */
public class SeparatedEditText extends EditText {

    public interface OnCodeInputListener {
        void onTextChange(CharSequence text);

        void onInputComplete(CharSequence text);
    }

    /**
     * Used by the length filter, the completion check and the box count alike, so one change
     * affects all three.
     */
    private static final int LENGTH = 6;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCodeInputListener listener;

    public SeparatedEditText(Context context) {
        this(context, null);
    }

    public SeparatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setBackgroundColor(Color.TRANSPARENT);
        // The cursor and background are hidden because onDraw paints the boxes in their place.
        setCursorVisible(false);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2);
        boxPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Colour and size are copied once here; later setTextColor or setTextSize calls do not
        // reach textPaint.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                listener.onTextChange(s);
                // Fires each time the text reaches six characters, so deleting and retyping the
                // last digit reports the code again.
                if (s.length() == LENGTH) {
                    listener.onInputComplete(s);
                }
            }
        });
    }

    public void setTextChangedListener(OnCodeInputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so EditText's own text and hint never appear; a width of 600
        // gives cells of 100 and a gap of 12.5, so box 0 spans 12.5 to 87.5 with its character
        // centred at x 50.
        float cell = getWidth() / (float) LENGTH, gap = cell / 8, h = getHeight();
        CharSequence text = getText();
        for (int i = 0; i < LENGTH; i++) {
            // The 1 px inset at top and bottom keeps the 2 px stroke inside the view.
            canvas.drawRect(i * cell + gap, 1, (i + 1) * cell - gap, h - 1, boxPaint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, i * cell + cell / 2, h / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }
}
