/*
 * Blocks the parent list from intercepting for the length of each touch gesture, then lets super
 * handle the event as usual.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that sits in a list row: while it is touched the list may not take the gesture, so
 * sideways swipes turn its pages.
 */
public class ListViewPager extends ViewPager {

    public ListViewPager(Context context) {
        super(context);
    }

    public ListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event except UP and CANCEL asks the ancestors not to intercept, and UP or CANCEL
        // lifts the block so the list can scroll on the next gesture; the request passes up
        // through all parents.
        getParent().requestDisallowInterceptTouchEvent(ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL);
        return super.dispatchTouchEvent(ev);
    }
}
