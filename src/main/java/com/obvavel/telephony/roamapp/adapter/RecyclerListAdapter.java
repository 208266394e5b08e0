/*
 * Base RecyclerView adapter that keeps items in a list starting empty and offers lookup by
 * position, a count, and range insertions that notify the view; subclasses supply view holders and
 * binding.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final LayoutInflater inflater;
    protected final Context context;
    /**
     * Simple name of the runtime subclass, not of this base class.
     */
    protected final String tag = getClass().getSimpleName();
    protected List<T> items = new ArrayList<>();

    public RecyclerListAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Positions at or past the end give null instead of throwing.
     */
    public T getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void insertItems(List<T> newItems, int index) {
        // An index equal to the size appends. A larger index, a null list or an empty list changes
        // nothing and notifies nothing.
        if (index <= items.size() && newItems != null && newItems.size() > 0){
            items.addAll(index, newItems);
            notifyItemRangeInserted(index, newItems.size());
        }
    }

    /**
     * Appends by inserting at the current size.
     */
    public void addItems(List<T> newItems) {
        insertItems(newItems, items.size());
    }
}
