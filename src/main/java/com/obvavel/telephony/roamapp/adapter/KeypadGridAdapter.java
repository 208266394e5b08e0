/*
 * Fills a grid of dial-pad keys, each cell showing a DialPadKeyboard.Key's digit and letters, and
 * recycles cells through a KeypadViewHolder stored as the view's tag.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseListAdapter;
import com.obvavel.telephony.roamapp.helper.DialPadKeyboard;

import java.util.List;

public class KeypadGridAdapter extends BaseListAdapter<DialPadKeyboard.Key> {

    public KeypadGridAdapter(BaseActivity activity, List<DialPadKeyboard.Key> dataList) {
        super(activity, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeypadViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_keyboard_calling_grid, parent, false);
            holder = new KeypadViewHolder();
            holder.code = ((TextView) convertView.findViewById(R.id.tv_code));
            holder.letter = ((TextView) convertView.findViewById(R.id.tv_letter));
            convertView.setTag(holder);
        }else{
            holder = (KeypadViewHolder) convertView.getTag();
        }

        DialPadKeyboard.Key entity = getItem(position);
        String code = entity.getDigit();
        // A null digit or letter string leaves that TextView's current text unchanged.
        if(code != null){
            holder.code.setText(code);
        }

        String letter = entity.getLetters();
        if(letter != null){
            holder.letter.setText(letter);
        }

        return convertView;
    }

    class KeypadViewHolder
    {
        TextView code;
        TextView letter;
    }
}
