/*
 * Base BaseAdapter for lists whose rows all use one layout: getView gets a CommonViewHolder for
 * layoutId from CommonViewHolder.get, passing along any recycled view, and hands it, with the item
 * and position, to the subclass's bindView. The item list is held by reference; addItem and
 * replaceData change it in place and notify the list, while setData only swaps the reference.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericListAdapter<T> extends BaseAdapter{
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;
    protected final int layoutId;

    /**
     * A null list becomes an empty one, so a newly built adapter counts zero items.
     */
    public GenericListAdapter(Context ctx, List<T> models, int layoutId) {
        if (models==null){
            models = new ArrayList<T>();
        }
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        this.items = models;
        this.layoutId = layoutId;

    }
    /**
     * Swaps the list without sending any change notification.
     */
    public void setData(List<T> list){
        this.items = list;
    }

    public void addItem(T item, int index) {
        if (items == null){
            items = new ArrayList<T>();
        }
        items.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, which may be the list the caller passed in, then copies
     * datas into it; null or empty datas leave it empty.
     */
    public void replaceData(List<T> datas) {
        items.clear();
        if (datas != null && !datas.isEmpty()){
            items.addAll(datas);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = obtainHolder(position, convertView, parent);
        bindView(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }


    private CommonViewHolder obtainHolder(int position, View convertView, ViewGroup parent){
        return  CommonViewHolder.get(context, convertView, parent, layoutId, position);
    }
    public abstract void bindView(CommonViewHolder viewHolder, T item, int position);



}
