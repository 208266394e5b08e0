/*
 * Uses the view-holder pattern for adapter rows. get either inflates a fresh row, whose holder
 * stores itself as the row's tag, or takes the holder back from a recycled row's tag. getView
 * caches each findViewById result by id in a SparseArray, so each child is looked up once per row.
 * The setters all go through getView and return this so calls can chain.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one list row, found once and kept in the row's tag.
 */
public class CommonViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false: parent only supplies layout params, and the adapter returns the
        // row itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what lets get find this holder again when the row is recycled.
        convertView.setTag(this);
    }

    /** The holder of convertView, or a new row inflated from layoutId. */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // position is not used. A recycled convertView must have been built by this class with the
        // same layoutId, since its tag is cast to a holder and its cached views are reused.
        return convertView == null ? new CommonViewHolder(context, parent, layoutId) : (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A child not in the row is null from findViewById; null is stored, but it still reads as
        // a miss, so the search is repeated on the next call.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: asking for the wrong type throws ClassCastException where the result is
        // used.
        return (T) view;
    }

    /**
     * The id must name a TextView or a subclass, or the cast fails.
     */
    public CommonViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public CommonViewHolder setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
        return this;
    }

    public CommonViewHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }

    public CommonViewHolder setVisible(int id) {
        getView(id).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * INVISIBLE keeps the view's space in the layout; setGone below removes it.
     */
    public CommonViewHolder setInvisible(int id) {
        getView(id).setVisibility(View.INVISIBLE);
        return this;
    }

    public CommonViewHolder setGone(int id) {
        getView(id).setVisibility(View.GONE);
        return this;
    }

    public CommonViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
