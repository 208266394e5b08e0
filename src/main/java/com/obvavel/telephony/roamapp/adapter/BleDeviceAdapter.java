/*
 * Lists Bluetooth device names as plain text rows. A recycled row is reused, and its holder is
 * read back from the view tag, so the name view is looked up only when a row is first inflated.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseListAdapter;

import java.util.List;

public class BleDeviceAdapter extends BaseListAdapter<String> {

	public BleDeviceAdapter(BaseActivity activity, List<String> list) {
		super(activity, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		BleDeviceViewHolder holder = null;
		if (convertView == null) {
			holder = new BleDeviceViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.item_roam_box_ble, null);
			holder.nameView = (TextView) view.findViewById(R.id.tv_device_name);
			view.setTag(holder);
		} else {
			holder = (BleDeviceViewHolder) convertView.getTag();
			view = convertView;
		}

		// The list item itself is the display text, and nothing else about a device is shown.
		String name = getItem(position);
		holder.nameView.setText(name);
		return view;
	}

	static class BleDeviceViewHolder {
		TextView nameView;
	}
}
