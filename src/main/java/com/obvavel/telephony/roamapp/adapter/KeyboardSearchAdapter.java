/*
 * Binds contact search results to list rows and reuses recycled rows through a holder kept in each
 * row's tag. Each row shows the contact's name and its matched phone number, each highlighted, and
 * then loads the avatar. The keyword is shared state that every bind reads, so callers set it
 * before the list redraws.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseListAdapter;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.util.TextHighlighter;
import com.obvavel.telephony.roamapp.view.RoundImageView;

import java.util.List;

/**
 * Search rows use the keyboard search layout. The name is highlighted with the contact's pinyin
 * match keyword, and the phone with the typed keyword.
 */
public class KeyboardSearchAdapter extends BaseListAdapter<RDContact> {
	/**
	 * The typed search keyword used to highlight phone numbers. It is null until setKeyword runs.
	 */
	private String keyword;

	public KeyboardSearchAdapter(BaseActivity activity, List<RDContact> list) {
		super(activity, list);
	}

	/**
	 * This value is read on the next bind, and setting it does not redraw the list.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ContactSearchViewHolder holder = null;
		// A null convertView means there is no row to recycle. A new row is inflated and its child
		// views are cached in a holder stored as the row's tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ContactSearchViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.item_keyboard_search, null);
			holder.nameView = (TextView) view.findViewById(R.id.tv_user);
			holder.phoneView = (TextView) view.findViewById(R.id.tv_phonenumber);
			holder.areaView = (TextView) view.findViewById(R.id.tv_areacode);
			holder.avatarView = (RoundImageView) view.findViewById(R.id.id_circle_image);
			view.setTag(holder);
		} else {
			// A recycled row always carries the holder that was attached when it was inflated, so
			// this cast holds.
			holder = (ContactSearchViewHolder) convertView.getTag();
			view = convertView;
		}

		RDContact contact = getItem(position);

		String name = contact.getDisplayName();
		// This keyword comes from the contact's own pinyin search unit, not from the keyword
		// field, so the two highlights can differ.
		String pinyin = contact.getPinyinSearchUnit().getMatchKeyword().toString();
		// The same colour is used for the name highlight and the phone highlight.
		int highLightColor = activity.getResources().getColor(R.color.roam_color);
		SpannableString highlight = TextHighlighter.highlight(name, pinyin, highLightColor);
		holder.nameView.setText(highlight);

		// This is the number that matched the last search, which may not be the contact's first
		// number.
		String phone = contact.getMatchPhone();
		SpannableString highlightedPhone = TextHighlighter.highlight(phone, keyword, highLightColor);
		holder.phoneView.setText(highlightedPhone);

		ContactRepository.loadAvatar(activity.getApplicationContext(), holder.avatarView, contact, 24);
		return view;
	}

	class ContactSearchViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView areaView;
		RoundImageView avatarView;
	}

}
