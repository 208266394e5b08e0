/*
 * Draws a drawable divider under each attached RecyclerView child except the last one, and
 * reserves the divider's height below every item.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	public DividerItemDecoration(Context context, int resId) {
		divider = context.getResources().getDrawable(resId);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// The divider spans the list's width without its horizontal padding.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		// Stops one short, so for 5 attached children 4 dividers are drawn; the last one on screen
		// gets none.
		for (int i = 0; i < childCount - 1; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// Starts under the child's bottom margin, in the space getItemOffsets reserves.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every item, the last one included, gets a gap the height of the divider below it.
		outRect.set(0, 0, 0, divider.getIntrinsicHeight());
	}
}
