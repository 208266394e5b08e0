/*
 * Renders dial-pad keys in a grid, one cell per key showing its digit and letters. Cells are
 * inflated against the parent and reused through the holder in the tag.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseListAdapter;
import com.obvavel.telephony.roamapp.helper.DialPad.Key;

import java.util.List;

public class KeyboardGridAdapter extends BaseListAdapter<Key> {

	public KeyboardGridAdapter(BaseActivity activity, List<Key> list) {
		super(activity, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		KeyboardGridViewHolder holder = null;
		if (view == null) {
			// Passing the parent with attachToRoot false applies the grid's layout params while
			// leaving it to the grid to add the view.
			view = inflater.inflate(R.layout.item_keyboard_grid, parent, false);
			holder = new KeyboardGridViewHolder();
			holder.codeView = (TextView) view.findViewById(R.id.tv_code);
			holder.letterView = (TextView) view.findViewById(R.id.tv_letter);
			view.setTag(holder);
		} else {
			holder = (KeyboardGridViewHolder) view.getTag();
		}
		Key item = getItem(position);
		// setText runs only for the values the key has; a null digit or null letters leaves that
		// text view untouched.
		if (item.getDigit() != null)
			holder.codeView.setText(item.getDigit());
		if (item.getLetters() != null)
			holder.letterView.setText(item.getLetters());
		return view;
	}

	class KeyboardGridViewHolder {
		TextView codeView;
		TextView letterView;
	}
}
