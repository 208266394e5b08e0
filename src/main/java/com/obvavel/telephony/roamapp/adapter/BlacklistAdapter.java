/*
 * Shows blacklisted numbers in a swipe-menu list, one row per number with its area text and a
 * selection handle. The base adapter calls createView to build a row and bindView to fill it.
 * createView stores the holder as the view's tag, which is how bindView receives it. The editable
 * flag decides whether the handle is visible, and each item's own selected state picks the handle
 * image.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseSwipeListAdapter;
import com.obvavel.telephony.roamapp.db.model.Blacklist;
import com.obvavel.telephony.roamapp.widget.swipemenu.SwipeMenuListView;

import java.util.List;

public class BlacklistAdapter extends BaseSwipeListAdapter<Blacklist> {

	/**
	 * Read only in bindView, and storing it requests no redraw, so a change shows on each row the
	 * next time that row is bound.
	 */
	private boolean editable = false;

	public BlacklistAdapter(BaseActivity activity, SwipeMenuListView swipeListView, List<Blacklist> list) {
		super(activity, swipeListView, list);
	}

	@Override
	protected View createView() {
		BlacklistViewHolder holder = new BlacklistViewHolder();
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_blacklist, null);
		holder.contentView = view.findViewById(R.id.id_contentInner_item);
		holder.handleView = (ImageView) view.findViewById(R.id.id_handle_item);
		holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
		holder.areaView = (TextView) view.findViewById(R.id.tv_address);
		view.setTag(holder);

		return view;
	}

	@Override
	protected void bindView(ViewHolder vh, int position) {
		BlacklistViewHolder holder = (BlacklistViewHolder) vh;
		holder.position = position;
		Blacklist blacklist = getItem(position);
		String phone = blacklist.getPhone();
		boolean isSelected = blacklist.isSelect();

		holder.phoneView.setText(phone);
		holder.areaView.setText(blacklist.getArea());

		// INVISIBLE rather than GONE keeps the handle's space, so the row text does not shift when
		// edit mode toggles.
		holder.handleView.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
		holder.handleView.setImageResource(isSelected ? R.drawable.ic_choosed : R.drawable.ic_unchoose);
	}

	public void setEditable(boolean bol) {
		editable = bol;
	}

	class BlacklistViewHolder extends ViewHolder {
		TextView phoneView;
		TextView areaView;
	}
}
