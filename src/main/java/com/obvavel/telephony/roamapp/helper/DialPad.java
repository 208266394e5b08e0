/*
 * Drives a dial-pad screen: a twelve-key grid inserts digits into an input field, a delete button
 * removes characters, and a call button hands the typed number on. Each edit is reported through
 * DialListener.onInput with the whole current text, and the call button reports through onCall, so
 * the owning screen reacts without watching the field itself. A key press can also play a local
 * DTMF tone when the touch-tone preference is on. The views are looked up in rootView at
 * construction, so the layout must contain all four ids.
 */
package com.obvavel.telephony.roamapp.helper;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.KeyboardGridAdapter;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;

public class DialPad implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private EditText inputField;
    private ImageView deleteButton;
    private GridView keyGrid;
    private ImageView callButton;

    private BaseActivity activity;
    private View rootView;
    private DialListener listener;

    /**
     * One grid cell: the digit it types and the letters shown with it, which are null when the key
     * has none.
     */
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
     * Static and shared by every DialPad; list order is grid order, so position 0 is the 1 key and
     * position 10 is the 0 key, whose + is also used by the long press.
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

    public DialPad(BaseActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        this.inputField = (EditText) rootView.findViewById(R.id.et_number_input);
        this.deleteButton = (ImageView) rootView.findViewById(R.id.ivDelete);
        this.keyGrid = (GridView) rootView.findViewById(R.id.gv_keyboard);
        this.callButton = (ImageView) rootView.findViewById(R.id.iv_call);

        //keyboard
        this.keyGrid.setOnItemClickListener(this);
        this.keyGrid.setOnItemLongClickListener(this);
        this.keyGrid.setAdapter(new KeyboardGridAdapter(activity, keys));

        //click
        this.callButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        //long
        this.deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inputField.getText().clear();
                listener.onInput(inputField.getText().toString());
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first character of the digit string is used for the tone, and every key holds a
        // single character.
        String digit = ((Key) keyGrid.getItemAtPosition(position)).getDigit();
        if (AppPreferences.isTouchTone(activity)) {
            LinphoneManager.getInstance().playDtmf(activity.getContentResolver(), digit.charAt(0));
        }
        Editable editable = inputField.getText();
        // Inserts at the selection start rather than appending, so the digit goes where the cursor
        // is: with the cursor at 1 in 1345, pressing 2 gives 12345.
        editable.insert(inputField.getSelectionStart(), digit);
        if (listener != null) {
            listener.onInput(inputField.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDelete:
                Editable editable = inputField.getText();
                int index = inputField.getSelectionStart();

                if (editable != null && editable.length() > 0) {
                    // Removes the character before the cursor; with the cursor at 0 nothing is
                    // deleted and no input is reported.
                    if (index > 0) {
                        editable.delete(index - 1, index);
                        if (listener != null) {
                            listener.onInput(inputField.getText().toString());
                        }
                    }
                }

                break;

            case R.id.iv_call:
                if (listener != null) {
                    listener.onCall(inputField.getText().toString());
                }
                break;

            default: break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String letter = ((Key) keyGrid.getItemAtPosition(position)).getLetters();
        // Only the 0 key's + reacts to a long press; for other keys the method returns false,
        // leaving the press unhandled.
        if ("+".equals(letter)) {
            Editable editable = inputField.getText();
            editable.insert(inputField.getSelectionStart(), letter);
            if (listener != null) {
                listener.onInput(inputField.getText().toString());
            }
            return true;
        }

        return false;
    }

    public void setListener(DialListener listener) {
        this.listener = listener;
    }

    public interface DialListener {
        void onInput(String number);
        void onCall(String number);
    }

}
