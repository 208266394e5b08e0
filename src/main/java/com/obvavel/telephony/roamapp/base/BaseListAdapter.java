/*
 * Base list adapter that owns the item list, reports positions as ids, and gives subclasses an
 * inflater, resources and shared price and date formatters for their getView. Every mutator calls
 * notifyDataSetChanged so the attached list redraws.
 */
package com.obvavel.telephony.roamapp.base;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Static and shared; always two decimals, so 3.5 formats as "3.50".
     */
    public final static DecimalFormat priceFormat = new DecimalFormat("0.00");
    protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    protected BaseActivity activity;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected Resources resources;

    public BaseListAdapter(BaseActivity activity, List<T> items) {
        // Null becomes an empty list, so getCount returns 0; a non-null list is kept by reference,
        // not copied.
        this.items = items == null ? new ArrayList<T>() : items;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.resources = activity.getResources();
    }

    /**
     * 返回列表实体
     */
    public List<T> getItems() {
        return items;
    }

    public void removeItem(T item) {
        // Notifies only if something was actually removed.
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<T> items) {
        this.items.removeAll(items);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        // A copy, as the argument may be this adapter's own list, which the clear empties.
        items = items == null ? null : new ArrayList<T>(items);
        this.items.clear();
        if (null != items && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts when earlier items are removed.
        return position;
    }
}
