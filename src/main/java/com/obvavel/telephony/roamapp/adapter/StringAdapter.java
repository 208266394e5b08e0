/*
 * Select-list adapter over strings, each item's text being the string itself.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.content.Context;

public class StringAdapter extends SelectListAdapter<String> {
    public StringAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public String getItemText(int position) {
        return getItem(position);
    }
}
