/* Stand-in for the unserved coverflow library: the frame around a LinkagePager (its first child) that shows the side pages and reports taps on pages. */
package com.will.coverflow.core;

import android.content.Context;
import android.support.v4.view.LinkagePager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class LinkagePagerContainer extends FrameLayout {
    private LinkagePager pager;
    private PageItemClickListener itemClickListener;
    private final GestureDetector tapDetector;

    public LinkagePagerContainer(Context context) {
        this(context, null);
    }

    public LinkagePagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX());
                return false;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (LinkagePager) getChildAt(0);
        pager.setClipChildren(false);
    }

    public LinkagePager getViewPager() {
        return pager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        itemClickListener = listener;
        setClickable(listener != null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // Pages lie side by side in the pager's scrolled content, one page width plus margin apart.
    private void onTap(float x) {
        if (itemClickListener == null || pager.getAdapter() == null) return;
        int step = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + pager.getPageMargin();
        float px = x - pager.getLeft() + pager.getScrollX();
        int position = (int) Math.floor((px - pager.getPaddingLeft()) / step);
        if (position < 0 || position >= pager.getAdapter().getCount()) return;
        View item = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (px >= child.getLeft() && px < child.getRight()) item = child;
        }
        itemClickListener.onItemClick(item, position);
    }
}
