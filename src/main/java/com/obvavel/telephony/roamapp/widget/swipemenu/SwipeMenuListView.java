/*
 * A ListView subclass that adds nothing of its own: both constructors pass straight to ListView,
 * so row deletion and handles come from the adapters and rows it shows.
 */
package com.obvavel.telephony.roamapp.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the swipe-row adapters (BaseSwipeListAdapter). Its rows are deleted in edit mode,
 * through their handles, so the list itself is a plain ListView.
 */
public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
