/*
 * Shows contact search results. In each name it highlights the part matched by the pinyin search,
 * and in the phone number it highlights the typed keyword. setKeyword stores the current keyword
 * for later getView calls. Rows are recycled through a holder kept in the view tag.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseListAdapter;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.util.TextHighlighter;
import com.obvavel.telephony.roamapp.view.RoundImageView;

import java.util.List;

public class ContactListAdapter extends BaseListAdapter<RDContact> {
	/**
	 * May be null; getView treats null the same as any keyword shorter than three characters.
	 */
	private String keyword;

	public ContactListAdapter(BaseActivity activity, List<RDContact> list) {
		super(activity, list);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ContactListViewHolder holder = null;
		if (convertView == null) {
			holder = new ContactListViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.item_keyboard_search, null);
			holder.nameView = (TextView) view.findViewById(R.id.tv_user);
			holder.phoneView = (TextView) view.findViewById(R.id.tv_phonenumber);
			holder.areaView = (TextView) view.findViewById(R.id.tv_areacode);
			holder.avatarView = (RoundImageView) view.findViewById(R.id.id_circle_image);
			holder.callTimeView = (ImageView) view.findViewById(R.id.tv_call_time);
			view.setTag(holder);
		} else {
			holder = (ContactListViewHolder) convertView.getTag();
			view = convertView;
		}

		RDContact contact = getItem(position);

		String name = contact.getDisplayName();
		String pinyin = contact.getPinyinSearchUnit().getMatchKeyword().toString();
		int highLightColor = activity.getResources().getColor(R.color.roam_color);
		// The name span is built from the contact's pinyin match keyword. An empty result falls
		// back to a fixed placeholder text.
		SpannableString highlight = TextHighlighter.highlight(name, pinyin, highLightColor);
		if (!TextUtils.isEmpty(highlight)) {
			holder.nameView.setText(highlight);
		} else {
			holder.nameView.setText("未知");
		}

		String phone = contact.getMatchPhone();
		// The keyword is passed for highlighting only from three characters up. For example, "13"
		// passes null, while "138" is highlighted in the matched phone.
		SpannableString highlightedPhone = TextHighlighter.highlight(phone, keyword != null && keyword.length() >= 3 ? keyword : null, highLightColor);
		holder.phoneView.setText(highlightedPhone);

		// The avatar is loaded on every bind at size 24, so a recycled row's previous avatar is
		// replaced.
		ContactRepository.loadAvatar(activity.getApplicationContext(), holder.avatarView, contact, 24);
		return view;
	}

	class ContactListViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView areaView;
		RoundImageView avatarView;
		ImageView callTimeView;
	}

}
