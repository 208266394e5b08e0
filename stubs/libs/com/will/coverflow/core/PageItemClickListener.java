/* Stand-in for the unserved coverflow library: the listener for a tap on a page of the coverflow. */
package com.will.coverflow.core;

import android.view.View;

public interface PageItemClickListener {
    void onItemClick(View view, int position);
}
