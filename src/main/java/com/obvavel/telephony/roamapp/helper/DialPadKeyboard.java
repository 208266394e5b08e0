/*
 * Wires a twelve-key grid to a number field: each key press inserts its digit at the cursor, can
 * play a local tone, and is sent as DTMF when the Linphone core reports an active call. A clear
 * button empties the field and hides itself, and it is shown again after the next key press. There
 * is no listener, so the field's text is the only output.
 */
package com.obvavel.telephony.roamapp.helper;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.KeypadGridAdapter;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

public class DialPadKeyboard implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText inputField;
    private ImageView clearButton;
    private GridView keyGrid;

    private BaseActivity activity;
    private View rootView;

    public static class Key {

        private String digit;
        private String letters;

        public Key(String digit, String letters) {
            this.digit = digit;
            this.letters = letters;
        }

        public String getDigit() {
            return digit;
        }

        public String getLetters() {
            return letters;
        }

    }

    /**
     * Same key order as DialPad, so position 10 is the 0 key; the letters go to the adapter, and
     * no long-press handler reads them here.
     */
    private static final List<Key> keys = new ArrayList<Key>();
    static {

        keys.add(new Key("1", null));
        keys.add(new Key("2", "ABC"));
        keys.add(new Key("3", "DEF"));
        keys.add(new Key("4", "GHI"));
        keys.add(new Key("5", "JKL"));
        keys.add(new Key("6", "MNO"));
        keys.add(new Key("7", "PQRS"));
        keys.add(new Key("8", "TUV"));
        keys.add(new Key("9", "WXYZ"));

        keys.add(new Key("*", null));
        keys.add(new Key("0", "+"));
        keys.add(new Key("#", null));
    }

    public DialPadKeyboard(BaseActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        this.inputField = (EditText) rootView.findViewById(R.id.et_number_input);
        this.clearButton = (ImageView) rootView.findViewById(R.id.iv_clear);

        this.keyGrid = (GridView) rootView.findViewById(R.id.gv_keyboard);

        //click
        this.clearButton.setOnClickListener(this);

        //keyboard
        this.keyGrid.setOnItemClickListener(this);
        this.keyGrid.setAdapter(new KeypadGridAdapter(activity, keys));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String digit = ((Key) keyGrid.getItemAtPosition(position)).getDigit();
        Editable editable = inputField.getText();
        editable.insert(inputField.getSelectionStart(), digit);
        // Every key press makes the clear button visible, since the field is now non-empty.
        clearButton.setVisibility(View.VISIBLE);
        if (AppPreferences.isTouchTone(activity)) {
            LinphoneManager.getInstance().playDtmf(activity.getContentResolver(), digit.charAt(0));
        }
        // Local tone and DTMF sending are independent: the tone depends on the preference, while
        // the digit is sent over the call only while the core reports a call in progress.
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc.isIncall()) {
            lc.sendDtmf(digit.charAt(0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                inputField.getText().clear();
                clearButton.setVisibility(View.GONE);
                break;

            default: break;
        }
    }
}
