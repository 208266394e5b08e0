/*
 * Shows one conversation's messages as chat bubbles in a list, each row built from a
 * MessageRecord: outgoing messages on the right with the user's own avatar and a send-state icon,
 * incoming ones on the left with the contact's avatar. Message text goes through linkify, which
 * puts clickable spans on web addresses and phone numbers, and SpanLinkMovementMethod turns
 * touches on those spans into clicks or long clicks. A separate touch listener on each bubble
 * reports long presses to the OnMessageActionListener given to setListener. In select mode, set
 * through setCallIdSelection, rows show check boxes and taps toggle records in selectedRecords,
 * which selectAll and getSelectedRecords also work on.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseListAdapter;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.db.model.MessageRecord;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.CallDateUtils;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.view.ActionSheetDialog;
import com.obvavel.telephony.roamapp.view.ProgressBarItem;
import com.obvavel.telephony.roamapp.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;

import org.linphone.compatibility.Compatibility;

public class ChatMessageAdapter extends BaseListAdapter<MessageRecord>{

    /**
     * Holds a row's views and its list position; getView stores it as the row's tag so the
     * select-mode click handler can recover the position and the check box.
     */
    public static class MessageViewHolder {
        int position;
        RoundImageView avatar;
        TextView sendTime;
        TextView content;
        ProgressBarItem stateView;
        TextView card;
        CheckBox checkBox;

    }

    /**
     * When set, incoming avatars load from this contact; otherwise they load by contactPhone.
     */
    private RDContact contact;
    private boolean selectMode = false;
    /**
     * Records chosen in select mode; membership is tested with List.contains, so it follows
     * MessageRecord.equals.
     */
    private List<MessageRecord> selectedRecords = new ArrayList<>();
    private String callId;
    /**
     * Index in items of the last record newly added by setCallIdSelection; left unchanged when a
     * call adds nothing.
     */
    private int lastMatchIndex;
    private String contactPhone;

    OnMessageActionListener listener;

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setContact(RDContact contact){
        this.contact = contact;
    }
    public void setListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets select mode and preselects every record whose call id equals callId. Records already
     * selected are skipped, earlier selections are kept, and a null callId selects nothing.
     * Example: if items 2 and 5 match and neither is selected yet, both are added and
     * lastMatchIndex becomes 5. No redraw is requested here.
     */
    public void setCallIdSelection(boolean selectMode, String callId) {
        this.selectMode = selectMode;
        this.callId = callId;
        for (MessageRecord messageRecord : items) {
            if (this.callId != null && this.callId.equals(messageRecord.getCallId())) {
                if (!selectedRecords.contains(messageRecord)) {
                    lastMatchIndex = items.indexOf(messageRecord);
                    selectedRecords.add(messageRecord);
                }
            }
        }
    }

    public int getLastMatchIndex() {
        return lastMatchIndex;
    }

    public ChatMessageAdapter(BaseActivity activity, List<MessageRecord> records) {
        super(activity, records);
    }

    /**
     * A fresh row is inflated on every call, with convertView not reused: the right-hand layout
     * for records whose isDirection is true, the left-hand one otherwise. Holder, tag and
     * listeners are therefore built anew each time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageRecord record = items.get(position);
        MessageViewHolder holder = new MessageViewHolder();
        View view;
        if (record.isDirection()) {
            view = inflater.inflate(R.layout.item_chatting_msg_text_right, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_chatting_msg_text_left, parent, false);
        }
        holder.checkBox = (CheckBox) view.findViewById(R.id.cbChecked);
        holder.avatar = (RoundImageView) view.findViewById(R.id.iv_userhead);
        holder.sendTime = (TextView) view.findViewById(R.id.tv_sendtime);
        holder.content = (TextView) view.findViewById(R.id.tv_chatcontent);
        holder.stateView = (ProgressBarItem) view.findViewById(R.id.iv_chatstate);
        holder.card = (TextView) view.findViewById(R.id.tv_card);
        view.setTag(holder);
        holder.position = position;
        // The time header shows above the first message, and above any later one when
        // CallDateUtils.getTimeSpan, given the previous and current timestamps and 1, returns more
        // than 2; otherwise it is hidden.
        if (position == 0) {
            holder.sendTime.setVisibility(View.VISIBLE);
            holder.sendTime.setText(formatTime(activity, record.getTimestamp()));
        } else {
            MessageRecord previous = items.get(position - 1);
            if (CallDateUtils.getTimeSpan(previous.getTimestamp(), record.getTimestamp(), 1) > 2) {
                holder.sendTime.setVisibility(View.VISIBLE);
                holder.sendTime.setText(formatTime(activity, record.getTimestamp()));
            } else {
                holder.sendTime.setVisibility(View.GONE);
            }
        }

        // Own messages use the avatar stored in AppPreferences for the signed-in user id, falling
        // back to the default drawable.
        if (record.isDirection()) {
            Uri avatarUri = AppPreferences.getAvatarUri(activity.getApplicationContext(), SessionManager.getInstance().getUserId());
            if (avatarUri != null) {
                holder.avatar.setImageURI(avatarUri);
            } else {
                holder.avatar.setImageResource(R.drawable.avatar_default);
            }

        } else {
            // Incoming avatars come from the contact when one was set, else from contactPhone
            // alone.
            if(contact != null){
                ContactRepository.loadAvatar(activity.getApplicationContext(), holder.avatar, contact, 20);
            }else{
                ContactRepository.loadAvatar(holder.avatar, contactPhone, 20);
            }


        }

        // The card label is hidden when there is at most one card. Otherwise it shows getCardIndex
        // of the record's own number plus one, so index 0 appears as "1"; a negative index gives 0
        // or less and the label goes INVISIBLE, which keeps its space in the layout.
        if(LinphoneActivity.instance().getCardCount() <= 1){
            holder.card.setVisibility(View.GONE);
        } else {
            int index = LinphoneActivity.instance().getCardIndex(record.getSelfPhone()) + 1;
            if (index > 0) {
                holder.card.setVisibility(View.VISIBLE);
                holder.card.setText(index + "");
            }else{
                holder.card.setVisibility(View.INVISIBLE);
            }
        }

        // Send state is drawn only for outgoing messages. State values other than 1, 2 and 3 leave
        // the state view as the layout defines it.
        if (record.isDirection()) {
            switch (record.getState()) {
                case 1:
                    // 信息发送中
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setBackgroundResource(R.drawable.loading_bg);
                    holder.stateView.setImageResource(R.drawable.list_loading);
                    break;
                case 2:
                    // 信息发送成功
                    holder.stateView.setVisibility(View.GONE);
                    break;
                case 3:
                    // 信息发送失败
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setBackgroundResource(R.drawable.ic_message_fail);
                    holder.stateView.setImageDrawable(null);
                    // Tapping the failure icon hands the record to the listener, but only when the
                    // row was built outside select mode.
                    if (!selectMode) {
                        holder.stateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onMessageClick(record);
                                }
                            }
                        });
                    }
                    break;
            }
        }

        // An empty message hides the content view; otherwise the text is linkified and
        // SpanLinkMovementMethod handles taps on its links.
        if (!StringUtil.isEmpty(record.getMessage())) {
            SpannableString text = linkify(record.getMessage(), record.isDirection());
            holder.content.setText(text);
            holder.content.setMovementMethod(SpanLinkMovementMethod.getInstance());
            holder.content.setVisibility(View.VISIBLE);
            // Outside select mode a touch listener detects long presses on the bubble itself; in
            // select mode none is attached, so only row clicks act.
            if (!selectMode) {



                holder.content.setOnTouchListener(new View.OnTouchListener() {

                    // Raw screen coordinates of the last down event; the Y value is what
                    // onMessageLongPress receives.
                    private float downRawX;
                    boolean longPressPending;
                    float downRawY;
                    // Posts the delayed long-press check on the main thread; each bound row gets
                    // its own listener and handler.
                    private Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downRawX = event.getRawX();
                                downRawY = event.getRawY();
                                longPressPending = true;
                                // An earlier press's runnable is dropped, so it cannot fire for this one.
                                handler.removeCallbacksAndMessages(null);
                                // reports a long press unless the finger moved away or lifted first
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (longPressPending && listener != null) {
                                            listener.onMessageLongPress(v, record, (int) downRawY);
                                        }
                                    }
                                }, ViewConfiguration.getLongPressTimeout());
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Once the finger leaves a 10-pixel box around the down point, the
                                // flag stays false for the rest of the gesture. Example: a down at
                                // (100, 200) and a move to (105, 212) gives dy 12, so no long
                                // press is reported.
                                if (longPressPending) {
                                    longPressPending = isWithinSlop(event.getRawX(), event.getRawY());
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // The posted runnable is removed only by the next down. Clearing
                                // this flag is what stops it from firing.
                                longPressPending = false;
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the TextView still
                        // passes it to SpanLinkMovementMethod and link spans see the same gesture.
                        return false;
                    }

                    boolean isWithinSlop(float rawX, float rawY) {
                        float dx = Math.abs(rawX - downRawX);
                        float dy = Math.abs(rawY - downRawY);
                        return dx <= 10 && dy <= 10;
                    }
                });
            }

            holder.content.setTag(view);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // In select mode the check box mirrors selectedRecords and a click anywhere on the row
        // toggles the record. The handler reads selectMode at click time, so if the mode was
        // turned off without the row being rebuilt, the click goes to onMessageClick instead.
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(isSelected(record));
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectMode) {
                        if (listener != null)
                            listener.onMessageClick(record);
                    } else {
                        // The clicked view is the row, whose tag is the holder with this row's
                        // position; the check box is flipped directly because the row is not
                        // rebuilt.
                        MessageViewHolder mvh = (MessageViewHolder) view.getTag();
                        toggleSelection(mvh.position);
                        mvh.checkBox.setChecked(!mvh.checkBox.isChecked());
                    }
                }
            });
        }

        return view;
    }

    /**
     * Removes the record at position if it is selected, else adds it. Only the list changes; no
     * redraw is requested.
     */
    public void toggleSelection(int position) {
        if (isSelected(items.get(position))) {
            selectedRecords.remove(items.get(position));
        } else if (!selectedRecords.contains(items.get(position))) {
            selectedRecords.add(items.get(position));
        }
    }

    private boolean isSelected(MessageRecord record) {
        return selectedRecords.contains(record);
    }

    /**
     * Clears the selection and, when select is true, adds every item; no redraw is requested.
     */
    public void selectAll(boolean select) {
        selectedRecords.clear();
        if (select) {
            selectedRecords.addAll(items);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by callers alter the selection.
     */
    public List<MessageRecord> getSelectedRecords() {
        return selectedRecords;
    }

    /**
     * Picks one of three format resources depending on whether CallDateUtils finds the timestamp
     * is today, yesterday or earlier. The long is passed to format as a Number, which DateFormat
     * reads as milliseconds since the epoch.
     */
    private String formatTime(Context context, long timestamp) {
        SimpleDateFormat simpleDateFormat;
        final Calendar inputTime = Calendar.getInstance();
        inputTime.setTimeInMillis(timestamp);

        if (CallDateUtils.isToday(inputTime)) {
            simpleDateFormat = new SimpleDateFormat(context.getString(R.string.today_format));
        } else if (CallDateUtils.isYesterday(inputTime)) {
            simpleDateFormat = new SimpleDateFormat(context.getString(R.string.time_yesterday_format));
        } else {
            simpleDateFormat = new SimpleDateFormat(context.getString(R.string.time_date_format));
        }
        return simpleDateFormat.format(timestamp);
    }

    /**
     * Builds a SpannableString of the message with an ActionClickableSpan over each web address,
     * then over each phone number found by the android.util.Patterns matchers. When fromMe is
     * true, link text is drawn white over the default link style. A range matched by both patterns
     * gets two spans, and SpanLinkMovementMethod acts only on the first one getSpans returns.
     */
    private SpannableString linkify(String chars, boolean fromMe) {
        SpannableString spannableString = new SpannableString(chars);
        Matcher webMatcher = Patterns.WEB_URL.matcher(spannableString);
        while (webMatcher.find()) {
            int start = webMatcher.start();
            int end = webMatcher.end();
            final String url = chars.substring(start, end);
            ActionClickableSpan clickableSpan = new ActionClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // An address without a scheme, e.g. "www.example.com", opens as http.
                    Uri webpage = Uri.parse(url.matches("(?i)(https?|rtsp)://.*") ? url : "http://" + url);
                    Context context = widget.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                    // When no app can view the address, the tap does nothing.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        //do nothing
                    }
                }

                // Web links have no long-click action.
                @Override
                public void onLongClick(View v) {

                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    if (fromMe) {
                        paint.setColor(Color.WHITE);
                    }
                }
            };

            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher phoneMatcher = Patterns.PHONE.matcher(spannableString);
        while (phoneMatcher.find()) {
            int start = phoneMatcher.start();
            int end = phoneMatcher.end();
            // Spaces and hyphens are stripped before the number is dialled or saved, e.g. "555
            // 0100-22" becomes "555010022". Other separators, such as parentheses or dots, stay.
            final String phone = chars.substring(start, end).replace(" ", "").replace("-", "");
            ActionClickableSpan clickableSpan = new ActionClickableSpan() {

                // A long click first tells the listener through onCallMenuOpen, then opens an
                // action sheet to call, message, create a contact, add to an existing contact or
                // copy the number.
                @Override
                public void onLongClick(View v) {
                    if (ChatMessageAdapter.this.listener != null) {
                        ChatMessageAdapter.this.listener.onCallMenuOpen();
                    }
                    ActionSheetDialog optionDialog = new ActionSheetDialog(ChatMessageAdapter.this.activity);
                    optionDialog.build().setCancelable(true).setCanceledOnTouchOutside(true).addItem(ChatMessageAdapter.this.activity.getString(R.string.call) + phone, ActionSheetDialog.SheetColor.COLOR_888888, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            LinphoneActivity.instance().startCall(ChatMessageAdapter.this.activity, phone, null);
                        }
                    }).addItem(ChatMessageAdapter.this.activity.getString(R.string.send_message), ActionSheetDialog.SheetColor.COLOR_888888, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            // Sending a message finishes the current activity before
                            // LinphoneActivity opens a chat with the number.
                            ChatMessageAdapter.this.activity.finish();
                            LinphoneActivity.instance().startChat(phone);
                        }
                    }).addItem(ChatMessageAdapter.this.activity.getString(R.string.new_contact), ActionSheetDialog.SheetColor.COLOR_888888, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                            ChatMessageAdapter.this.activity.startActivity(intent);
                        }
                    }).addItem(ChatMessageAdapter.this.activity.getString(R.string.add_to_existing_contact), ActionSheetDialog.SheetColor.COLOR_888888, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                            // The insert-or-edit screen opens only if some app can handle the
                            // intent; otherwise the item does nothing.
                            if (intent.resolveActivity(ChatMessageAdapter.this.activity.getPackageManager()) != null) {
                                ChatMessageAdapter.this.activity.startActivity(intent);
                            }
                        }
                    }).addItem(ChatMessageAdapter.this.activity.getString(R.string.copy), ActionSheetDialog.SheetColor.COLOR_888888, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            Compatibility.copyTextToClipboard(ChatMessageAdapter.this.activity.getApplicationContext(), phone);
                        }
                    }).show();
                }

                // A plain tap asks for confirmation in a TipDialog; only the right-hand button's
                // listener starts the call.
                @Override
                public void onClick(View widget) {
                    TipDialog tipDialog = new TipDialog(activity, null, activity.getString(R.string.call) + phone);
                    tipDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    tipDialog.setRightButton(activity.getString(R.string.button_ok), new TipDialog.OnButtonClickListener() {

                        @Override
                        public void onButtonClick(int whichKey) {
                            LinphoneActivity.instance().startCall(ChatMessageAdapter.this.activity, phone, null);
                        }
                    });
                    tipDialog.show();
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    if (fromMe) {
                        paint.setColor(Color.WHITE);
                    }
                }
            };

            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * A ClickableSpan with a long-click callback, which SpanLinkMovementMethod calls once a press
     * on the span outlasts the long-press timeout.
     */
    public abstract static class ActionClickableSpan extends ClickableSpan {
        public abstract void onLongClick(View v);
    }

    /**
     * onMessageLongPress gets the bubble view, its record and the raw Y of the press;
     * onMessageClick fires from a failed-send icon or from a row tapped outside select mode;
     * onCallMenuOpen fires just before the phone-number action sheet opens.
     */
    public interface OnMessageActionListener {
        public void onMessageLongPress(View view, MessageRecord record, int clickPosY);

        public void onMessageClick(MessageRecord record);

        public void onCallMenuOpen();
    }

    /**
     * LinkMovementMethod that adds long clicks to ActionClickableSpan. One shared instance serves
     * every message TextView, so downTime, longPressing and the handler are shared and track one
     * press at a time.
     */
    public static class SpanLinkMovementMethod extends LinkMovementMethod {
        /**
         * Read once, when the class is initialised.
         */
        private static final long longPressTimeout = ViewConfiguration.getLongPressTimeout();
        private static volatile SpanLinkMovementMethod instance;
        private long downTime;
        private boolean longPressing;
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Creates the instance lazily with double-checked locking; the volatile field keeps other
         * threads from seeing a partly built object.
         */
        public static SpanLinkMovementMethod getInstance() {
            if (instance == null) {
                synchronized (SpanLinkMovementMethod.class) {
                    if (instance == null)
                        instance = new SpanLinkMovementMethod();
                }
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // A press that is lifted, on the link or off it, or cancelled, e.g. by the list's
            // scroll, is no long press any more.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                longPressing = false;
            }

            // Only down and up are mapped to a span. Moves and other events go straight to
            // LinkMovementMethod.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {

                // Maps the touch into the text layout's coordinates by subtracting padding and
                // adding scroll, so a touch at x 50 with 16 pixels of left padding and no scroll
                // lands at x 34; then the line and the character offset under it are looked up.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                final ActionClickableSpan[] spans = buffer.getSpans(off, off, ActionClickableSpan.class);

                // Over a span the event is consumed and LinkMovementMethod never sees it;
                // elsewhere any highlight is cleared and the base class handles the event.
                if (spans.length != 0) {

                    // An up that comes after the timeout triggers no click, since by then the
                    // long-click check has already run.
                    if (action == MotionEvent.ACTION_UP) {
                        // a release before the long-press timeout counts as a click
                        if (System.currentTimeMillis() - downTime < longPressTimeout) {
                            spans[0].onClick(widget);
                            longPressing = false;
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // The down highlights the whole span, records the time and schedules
                        // onLongClick, which runs only if no up or cancel has cleared longPressing
                        // by then.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(spans[0]),
                                buffer.getSpanEnd(spans[0]));
                        downTime = System.currentTimeMillis();
                        longPressing = true;
                        // An earlier press's runnable is dropped, so it cannot fire for this one.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (longPressing) {
                                    spans[0].onLongClick(widget);
                                }
                            }
                        }, longPressTimeout);
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }


            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }

}
