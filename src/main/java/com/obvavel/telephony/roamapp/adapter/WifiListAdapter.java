/*
 * Lists Wi-Fi network names as single text rows, recycling rows through a holder in the view tag.
 * setWifiNames turns null into an empty list, and getCount also reports 0 if the constructor
 * received null. Because the count is 0 then, getView is not asked for any row.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;

import java.util.ArrayList;

public class WifiListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> wifiNames;

	public WifiListAdapter(Context context, ArrayList<String> wifiNames) {
		this.context = context;
		this.wifiNames = wifiNames;
	}

	/**
	 * Null becomes an empty list, so the list shows no rows instead of failing on later reads.
	 */
	public void setWifiNames(ArrayList<String> wifiNames) {
		if (wifiNames == null)
			this.wifiNames = new ArrayList<String>();
		else
			this.wifiNames = wifiNames;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wifiNames == null ? 0 : wifiNames.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		WifiListViewHolder holder;
		// The list is non-null here, since a null list yields a count of 0 and no row is
		// requested.
		String wifiName = wifiNames.get(position);

		if (view == null) {
			holder = new WifiListViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, parent, false);

			holder.nameView = (TextView) view.findViewById(R.id.tv_wifi_name);

			view.setTag(holder);
		} else {
			holder = (WifiListViewHolder) view.getTag();
		}

		// A null entry is shown as empty text.
		if (wifiName == null)
			wifiName = "";
		holder.nameView.setText(wifiName);

		return view;
	}

	public static class WifiListViewHolder {
		public TextView nameView;
	}
}
