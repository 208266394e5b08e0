/*
 * Adapts a list of contacts to rows showing a name, an avatar and, where the sort letter changes,
 * a letter header; rows are reused through convertView.
 */
package com.obvavel.telephony.roamapp.widget.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts sorted by letter; the first contact of each letter shows the letter above it.
 */
public class ContactSortAdapter extends BaseAdapter {

    private final Context context;
    private List<RDContact> contacts;

    public ContactSortAdapter(Context context, List<RDContact> contacts) {
        this.context = context;
        // A null list becomes empty, so getCount works before the first update.
        this.contacts = contacts == null ? new ArrayList<RDContact>() : contacts;
    }

    public void updateListView(List<RDContact> contacts) {
        // The given list is used as it is and must not be null, since getCount reads its size.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public RDContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_contact_sort, parent, false);
        RDContact contact = contacts.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.tv_catalog);
        // The list must already be grouped by sort letter, and letters must not be null for the
        // compare: letters A, A, B show headers at positions 0 and 2 only.
        boolean first = position == 0 || !contacts.get(position - 1).getSortLetter().equals(contact.getSortLetter());
        // Set both ways because a reused row may still carry an old header.
        catalog.setVisibility(first ? View.VISIBLE : View.GONE);
        catalog.setText(contact.getSortLetter());
        ((TextView) view.findViewById(R.id.tv_user)).setText(contact.getDisplayName());
        ContactRepository.loadAvatar(context, (RoundImageView) view.findViewById(R.id.id_circle_image), contact, 16);
        return view;
    }
}
