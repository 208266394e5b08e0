/*
 * Lists contacts found by a search with avatar, name and number, highlighting the matched part
 * when a keyword is set and, in select mode, showing a chosen or unchosen icon per contact. Rows
 * are recycled through ContactViewHolder tags. The selection starts as a copy of the list given to
 * the constructor, changes through toggleItem, and is read back with getSelectedContacts.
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

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseListAdapter<RDContact> {
    /**
     * When empty or null, names and numbers show plain; otherwise getView highlights the matches.
     */
    private String keyword;
    private List<RDContact> selected = new ArrayList<>();
    private boolean selectMode = false;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * A null selected list starts with nothing chosen; otherwise its elements are added to this
     * adapter's own list, so later toggles do not change the caller's list.
     */
    public ContactSearchAdapter(BaseActivity activity, List<RDContact> dataList, List<RDContact> selected) {
        super(activity, dataList);
        if (selected != null) {
            this.selected.addAll(selected);
        }
    }

    public static class ContactViewHolder {
        TextView name;
        TextView phoneNumber;
        TextView areaCode;
        RoundImageView avatar;
        public ImageView selectIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ContactViewHolder();
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            view = LayoutInflater.from(activity).inflate(R.layout.item_contact_search, null);
            holder.name = (TextView) view.findViewById(R.id.tv_user);
            holder.phoneNumber = (TextView) view.findViewById(R.id.tv_phonenumber);
            holder.areaCode = (TextView) view.findViewById(R.id.tv_areacode);
            holder.avatar = (RoundImageView) view.findViewById(R.id.id_circle_image);
            holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }

        RDContact contact = getItem(position);

        ContactRepository.loadAvatar(activity.getApplicationContext(), holder.avatar, contact, 24);

        String displayName = contact.getDisplayName();
        if (TextUtils.isEmpty(keyword)) {
            holder.name.setText(displayName);
            holder.phoneNumber.setText(contact.getDialPhone().getNumber());
        } else {
            // With a keyword, the name is highlighted by the pinyin search unit's match keyword,
            // and the number shown is getMatchPhone highlighted by the keyword itself, instead of
            // the plain dial number.
            String nameInPinyin = contact.getPinyinSearchUnit().getMatchKeyword().toString();
            int color = activity.getResources().getColor(R.color.roam_color);

            SpannableString spannableString = TextHighlighter.highlight(displayName, nameInPinyin, color);
            holder.name.setText(spannableString);

            spannableString = TextHighlighter.highlight(contact.getMatchPhone(), keyword, color);
            holder.phoneNumber.setText(spannableString);
        }
        // Only visibility depends on selectMode; the icon image follows the selection in either
        // mode.
        if (selectMode) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        if (isSelected(contact)) {
            holder.selectIcon.setImageResource(R.drawable.ic_choosed);
        } else {
            holder.selectIcon.setImageResource(R.drawable.ic_unchoose);
        }

        return view;
    }

    private boolean isSelected(RDContact contact) {
        return selected.contains(contact);
    }

    /**
     * Flips the item's selection and returns true if it is now selected. Membership uses
     * List.contains, so it follows RDContact.equals; no redraw is requested.
     */
    public boolean toggleItem(int position) {
        if (isSelected(items.get(position))) {
            deselectItem(position);
            return false;
        } else {
            selectItem(position);
            return true;
        }
    }

    private void selectItem(int position) {
        if (!selected.contains(items.get(position))) {
            selected.add(items.get(position));
        }
    }

    private void deselectItem(int position) {
        selected.remove(items.get(position));
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public List<RDContact> getSelectedContacts() {
        return selected;
    }

}
