/*
 * Splits its height into equal cells, one per letter, and maps touches to cells. The field chosen
 * holds the touched index, or -1 between gestures. It drives both the highlight in onDraw and the
 * reports to the listener and the dialog.
 */
package com.obvavel.telephony.roamapp.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;

/**
 * The letter index beside the contact list: A to Z and #. Touching or sliding over a letter reports
 * it and shows it large in the letter dialog.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView letterDialog;
    /**
     * -1 means no letter is being touched.
     */
    private int chosen = -1;

    /**
     * The only constructor takes attributes, as used when the view comes from a layout.
     */
    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the letters follow the user's font size.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    public void setLetterDialog(TextView letterDialog) {
        this.letterDialog = letterDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), i == chosen ? R.color.roam_color : R.color.color_888888));
            // The baseline sits three quarters of the way down each cell, putting the letter
            // roughly in its middle.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At a height of 540 each cell is 20 px, so y 45 gives index 2, "C"; the cast truncates
        // toward zero, so a slight drag above the top still gives 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (letterDialog != null) {
                letterDialog.setVisibility(INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (letterDialog != null) {
                letterDialog.setText(LETTERS[index]);
                letterDialog.setVisibility(VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps every later event of the gesture coming to this view.
        return true;
    }
}
