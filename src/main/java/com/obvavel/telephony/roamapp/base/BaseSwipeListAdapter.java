/*
 * Base adapter for rows of a SwipeMenuListView. getView reuses or creates a row, takes the holder
 * from the row's tag and records the position. It then shows or hides the handle according to edit
 * mode and passes the holder to bindView. Every row from createView must carry a ViewHolder tag
 * with handleView set.
 */
package com.obvavel.telephony.roamapp.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvavel.telephony.roamapp.widget.swipemenu.SwipeMenuListView;

import java.util.List;

/**
 * Adapter of a SwipeMenuListView. createView inflates a row and tags it with its ViewHolder;
 * bindView fills it. In edit mode each row shows its selection handle.
 */
public abstract class BaseSwipeListAdapter<T> extends BaseListAdapter<T> {

    /**
     * Kept for subclasses; this class never reads it.
     */
    protected SwipeMenuListView listView;
    private boolean editMode;

    public BaseSwipeListAdapter(BaseActivity activity, SwipeMenuListView listView, List<T> items) {
        super(activity, items);
        this.listView = listView;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws every row so the handles appear or disappear at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? createView() : convertView;
        ViewHolder holder = (ViewHolder) view.getTag();
        // Updated on every bind, because a recycled row may now show a different item.
        holder.position = position;
        holder.handleView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        bindView(holder, position);
        return view;
    }

    protected abstract View createView();

    protected abstract void bindView(ViewHolder holder, int position);

    public static class ViewHolder {
        public View contentView;
        public ImageView handleView;
        public int position;
    }
}
