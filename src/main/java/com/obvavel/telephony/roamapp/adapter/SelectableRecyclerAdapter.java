package com.obvavel.telephony.roamapp.adapter;

import android.content.Context;

public abstract class SelectableRecyclerAdapter<T> extends RecyclerListAdapter<T> {

    /**
     * -1 means no row is selected yet.
     */
    protected int selectedPosition = -1;
    protected boolean selectable = true;

    public SelectableRecyclerAdapter(Context context){
        super(context);
    }

    /**
     * notifyItemChanged gets the old position before it is replaced, then the new one.
     */
    public void selectPosition(int position){
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
}
