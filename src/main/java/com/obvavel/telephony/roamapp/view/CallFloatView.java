/*
 * Shows an in-call floating bar whose background pulses in transparency and whose Chronometer
 * counts the elapsed call time once setElapsedSeconds is called. Until then the timer shows a
 * connecting text, and tapping anywhere on the bar opens CallingActivity.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.CallingActivity;

/**
 * The Floatview of calling 通话过程中的悬浮窗view
 *
 */
public class CallFloatView extends LinearLayout {

    /**
     * Kept so the click listener can start CallingActivity with the same context the view was
     * built with.
     */
    private Context context;
    private ImageView backgroundView;
    private Chronometer timer;

    public CallFloatView(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    /**
     * Set the start time for chronometer to count the elapsed time of the phone call.
     */
    public void setElapsedSeconds(int seconds) {
        // Back-dates the base so the display starts from the time already spent; for example 90
        // seconds gives a base 90000 ms before now, so the timer reads 01:30.
        timer.setBase(SystemClock.elapsedRealtime() - seconds * 1000);
        timer.start();
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.float_view, this);
        backgroundView = (ImageView) view.findViewById(R.id.iv_bg);
        // Alpha runs from 1.0 to 0.7 in 500 ms, and REVERSE with INFINITE repeats makes it fade
        // back and forth with no end.
        AlphaAnimation pulse = new AlphaAnimation(1.0f, 0.7f);
        pulse.setDuration(500);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        backgroundView.startAnimation(pulse);
        timer= (Chronometer) view.findViewById(R.id.call_timer);
        // This text stays until setElapsedSeconds starts the timer, which then overwrites it with
        // the count.
        timer.setText(R.string.in_connection);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,CallingActivity.class);
                // Needed because the context may not be an Activity, and starting an activity from
                // any other context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
