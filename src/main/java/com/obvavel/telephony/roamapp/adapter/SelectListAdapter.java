/*
 * Base for single-choice setting lists on a RecyclerView. Subclasses supply each row's text, and a
 * row shows a check mark only at the selectedPosition held by the parent adapter. Taps on a row's
 * name go to the one listener set through setOnItemClickListener.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;

public abstract class SelectListAdapter<T> extends SelectableRecyclerAdapter<T> {

	public SelectListAdapter(Context context) {
		super(context);
	}

	public abstract String getItemText(int position);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SelectViewHolder(inflater.inflate(R.layout.item_setting_select, parent, false), this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof SelectViewHolder) {
			((SelectViewHolder) holder).bind(getItemText(position), position);
		}
	}

	/**
	 * May stay null, in which case taps are ignored.
	 */
	private OnItemClickListener clickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View itemView, int position);
	}

	static class SelectViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		ImageView checkView;
		/**
		 * Kept so that this static holder can read the adapter's selection at bind time and its
		 * listener at tap time.
		 */
		SelectListAdapter adapter;

		SelectViewHolder(View itemView, SelectListAdapter adapter) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			checkView = (ImageView) itemView.findViewById(R.id.iv_check);
			this.adapter = adapter;
		}

		public void bind(final String name, final int position) {
			checkView.setVisibility(position == adapter.selectedPosition ? View.VISIBLE : View.GONE);

			nameView.setText(name);
			// The listener reports the position captured at bind. It is replaced on each bind, so
			// a recycled holder reports its current row.
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter.clickListener != null)
						adapter.clickListener.onItemClick(v, position);
				}
			});
		}
	}
}
