/*
 * Wraps the inflated header bar and gives screens setters for its three parts. Every setter acts
 * on views looked up once in the constructor. The right button carries the id textBtn that
 * ArrowAnimUtil.rotate looks up. The left button always has a listener, because a null one is
 * replaced by a default that finishes the activity.
 */
package com.obvavel.telephony.roamapp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;

/**
 * The title bar of a screen (layout view_header): a back button on the left (id_toback), the
 * title, and a text button on the right (textBtn). A null left listener finishes the activity.
 */
public class HeaderLayout extends LinearLayout {

    private View bar;
    private TextView leftButton;
    private TextView titleView;
    private TextView rightButton;

    public HeaderLayout(Context context) {
        this(context, null);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching, so the bar can be added below with match_parent on both
        // axes.
        bar = LayoutInflater.from(context).inflate(R.layout.view_header, this, false);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftButton = (TextView) bar.findViewById(R.id.id_toback);
        titleView = (TextView) bar.findViewById(R.id.tv_header_title);
        rightButton = (TextView) bar.findViewById(R.id.textBtn);
        // Installs the default back behaviour before any screen sets its own.
        setLeftButton(null);
    }

    public void setHeaderBackground(int color) {
        setBackgroundColor(color);
        // Both the outer layout and the inflated bar get the colour, so it shows whether or not
        // the bar has a background of its own.
        bar.setBackgroundColor(color);
    }

    public void setLeftButton(OnClickListener listener) {
        if (listener == null) {
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the context is not an Activity, for example a wrapper, the default
                    // click does nothing.
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            };
        }
        leftButton.setOnClickListener(listener);
    }

    public void setLeftButton(int textRes, int iconRes, OnClickListener listener) {
        leftButton.setText(textRes);
        // The icon goes to the left of the text; 0 clears the other three sides.
        leftButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        setLeftButton(listener);
    }

    public void setLeftTextColor(int color, int textRes) {
        leftButton.setTextColor(color);
        leftButton.setText(textRes);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(String title, int sizeSp, int color) {
        titleView.setText(title);
        // The size is in scaled pixels, so it follows the user's font size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        titleView.setTextColor(color);
    }

    public void setRightSubmit(int textRes, OnClickListener listener) {
        rightButton.setText(textRes);
        rightButton.setOnClickListener(listener);
        // Setting a submit action also makes the button visible; setRightVisible(false) hides it
        // again.
        rightButton.setVisibility(VISIBLE);
    }

    public void setRightSubmitText(int textRes) {
        rightButton.setText(textRes);
    }

    public void setRightSubmitTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setRightButton(int color, int textRes, OnClickListener listener) {
        setRightSubmitTextColor(color);
        setRightSubmit(textRes, listener);
    }

    public void setRightEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    public void setRightVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no space.
        rightButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
