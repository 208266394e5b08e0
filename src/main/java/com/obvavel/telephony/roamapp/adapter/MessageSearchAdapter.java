/*
 * Binds message conversations to swipeable rows. BaseSwipeListAdapter calls createView to build
 * each row and bindView to fill it. bindView looks up a contact by the conversation's phone and
 * shows the contact's name if one is found, or the raw number if not. The keyword set through
 * setKeyword colours the name, number and message text. A line badge appears only when
 * LinphoneActivity reports more than one card.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseSwipeListAdapter;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.db.model.MessageConversation;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.helper.DateFormatter;
import com.obvavel.telephony.roamapp.util.TextHighlighter;
import com.obvavel.telephony.roamapp.view.RoundImageView;
import com.obvavel.telephony.roamapp.widget.swipemenu.SwipeMenuListView;

import java.util.List;

/**
 * Message conversations: the contact (or number), the last text, its time, the line and the unread
 * count. With a keyword (search) the matching parts are coloured.
 */
public class MessageSearchAdapter extends BaseSwipeListAdapter<MessageConversation> {

    /**
     * The search keyword, read on every bind. Setting it alone does not refresh rows that are
     * already drawn.
     */
    private String keyword;

    public MessageSearchAdapter(BaseActivity activity, SwipeMenuListView listView, List<MessageConversation> list) {
        super(activity, listView, list);
    }

    public void setConversations(List<MessageConversation> conversations) {
        setItems(conversations);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.item_message, null);
        ConversationViewHolder holder = new ConversationViewHolder();
        // contentView and handleView fill the base ViewHolder fields. getView sets handleView's
        // visibility on every bind, so it must be found here.
        holder.contentView = view.findViewById(R.id.id_contentInner_item);
        holder.handleView = (ImageView) view.findViewById(R.id.id_handle_item);
        holder.avatarView = (RoundImageView) view.findViewById(R.id.id_circle_image);
        holder.nameView = (TextView) view.findViewById(R.id.tv_user);
        holder.messageView = (TextView) view.findViewById(R.id.tv_message);
        holder.timeView = (TextView) view.findViewById(R.id.tv_time);
        holder.unreadView = (TextView) view.findViewById(R.id.tv_unread);
        holder.cardView = (TextView) view.findViewById(R.id.tv_card);
        // getView recovers the holder from a recycled row through this tag.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(ViewHolder vh, int position) {
        ConversationViewHolder holder = (ConversationViewHolder) vh;
        MessageConversation conversation = getItem(position);
        int color = ContextCompat.getColor(activity, R.color.roam_color);
        RDContact contact = ContactRepository.findByPhone(conversation.getPhone());
        // With no typed keyword, or when the pinyin matcher left nothing in the match buffer, the
        // typed keyword (possibly empty) is used. Otherwise the part the matcher found is
        // coloured. For example, typing "zs" colours the matched characters of the name rather
        // than the letters "zs".
        if (contact != null) {
            // A name found by pinyin is coloured where it matched.
            String matched = contact.getPinyinSearchUnit().getMatchKeyword().toString();
            holder.nameView.setText(TextHighlighter.highlight(contact.getDisplayName(),
                    TextUtils.isEmpty(keyword) || matched.isEmpty() ? keyword : matched, color));
        } else {
            holder.nameView.setText(TextHighlighter.highlight(conversation.getPhone(), keyword, color));
        }
        ContactRepository.loadAvatar(holder.avatarView, conversation.getPhone(), 20);
        holder.messageView.setText(TextHighlighter.highlight(conversation.getMessage(), keyword, color));
        holder.timeView.setText(DateFormatter.formatDate(activity, conversation.getTimestamp()));
        int unread = conversation.getUnreadCount();
        // The badge is hidden at zero. Counts above 99 are capped in the text: 150 shows "99+",
        // and 7 shows "7".
        holder.unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // The badge shows only when LinphoneActivity exists and has more than one card. The value
        // is then the index of the conversation's own number plus one, so index 0 shows "1". If
        // the index is -1, the value is 0 and the badge hides. In every other case the value is 0
        // and the badge is hidden.
        int card = LinphoneActivity.isInstantiated() && LinphoneActivity.instance().getCardCount() > 1
                ? LinphoneActivity.instance().getCardIndex(conversation.getSelfPhone()) + 1 : 0;
        holder.cardView.setVisibility(card > 0 ? View.VISIBLE : View.GONE);
        holder.cardView.setText(String.valueOf(card));
    }

    class ConversationViewHolder extends ViewHolder {
        RoundImageView avatarView;
        TextView nameView;
        TextView messageView;
        TextView timeView;
        TextView unreadView;
        TextView cardView;
    }
}
