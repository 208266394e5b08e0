/*
 * Fills a swipe-menu call-history list, one row per call conversation. bindView picks the
 * direction icon and name color, and shows either a contact's name and avatar or the raw number
 * with an asynchronously looked-up location. It adds a SIM card number when more than one card
 * exists, and wires the details area to open the call detail screen with the number and missed
 * flag. Row views are built once in createView and found again through the holder stored as the
 * tag.
 */
package com.obvavel.telephony.roamapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.CallDetailActivity;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.base.BaseSwipeListAdapter;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.db.model.CallConversation;
import com.obvavel.telephony.roamapp.helper.CallerInfo;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.helper.DateFormatter;
import com.obvavel.telephony.roamapp.view.RoundImageView;
import com.obvavel.telephony.roamapp.widget.swipemenu.SwipeMenuListView;

import java.util.List;

public class CallLogAdapter extends BaseSwipeListAdapter<CallConversation> {

	public CallLogAdapter(BaseActivity activity, SwipeMenuListView swipeListView, List<CallConversation> list) {
		super(activity, swipeListView, list);
	}

	/**
	 * Field initializers run after the super(...) call returns, so this reads activity only once
	 * the base constructor has finished. The application context serves the string, avatar and
	 * location calls.
	 */
	private Context context = activity.getApplicationContext();

	@Override
	protected View createView() {
		CallLogViewHolder holder = new CallLogViewHolder();
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_call_log, null);
		holder.contentView = view.findViewById(R.id.id_contentInner_item);
		holder.handleView = (ImageView) view.findViewById(R.id.id_handle_item);
		holder.nameView = (TextView) view.findViewById(R.id.tv_user);
		holder.timeView = (TextView) view.findViewById(R.id.tv_call_time);
		holder.avatarView = (RoundImageView) view.findViewById(R.id.id_circle_image);
		holder.stateView = (ImageView) view.findViewById(R.id.iv_call_state);
		holder.cardView = (TextView) view.findViewById(R.id.tv_card);
		holder.detailsLayout = (LinearLayout) view.findViewById(R.id.layout_details);
		holder.areaView = (TextView) view.findViewById(R.id.tv_area);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(ViewHolder vh, int position) {
		final CallLogViewHolder holder = (CallLogViewHolder) vh;
		CallConversation conversation = getItem(position);
		final String phone = conversation.getPhone();
		final boolean missed = conversation.isMissed();
		// Outgoing calls always get the outgoing icon and a dark name. Among incoming calls, only
		// status 2 switches to the missed icon and a red name, and every other status gets the
		// incoming icon.
		if (conversation.isDirection()) {
			holder.stateView.setImageResource(R.drawable.ic_call_out);
			holder.nameView.setTextColor(Color.parseColor("#323232"));
		} else {
			if (conversation.getStatus() == 2) {
				holder.stateView.setImageResource(R.drawable.ic_call_missed);
				holder.nameView.setTextColor(Color.parseColor("#f92a15"));
			} else {
				holder.stateView.setImageResource(R.drawable.ic_call_in);
				holder.nameView.setTextColor(Color.parseColor("#323232"));
			}
		}
		// A known contact shows its avatar, name and phone-type label. An unknown number shows the
		// stranger avatar and the raw number, and its location is written into this holder when
		// the lookup returns, unless the row shows another number by then (the tag tells).
		holder.areaView.setTag(phone);
		RDContact contact = ContactRepository.findByPhone(phone);
		if (contact != null) {
			ContactRepository.loadAvatar(context, holder.avatarView, contact, 24);
			holder.nameView.setText(contact.getDisplayName());
			holder.areaView.setText(CallerInfo.getPhoneTypeLabel(context, contact));
		} else {
			holder.avatarView.setImageResource(R.drawable.ic_stranger_head);
			holder.avatarView.setLabel("", 30);
			holder.nameView.setText(phone);
			CallerInfo.lookupLocation(context, phone, new CallerInfo.LocationCallback() {
				@Override
				public void onResult(String location) {
					if (phone.equals(holder.areaView.getTag())) {
						holder.areaView.setText(location);
					}
				}
			});
		}

		// The app's own roam number gets no area line. Every other number has the line set back to
		// VISIBLE, because a recycled row may still carry GONE.
		if (phone.equals(context.getString(R.string.roam_phone))) {
			holder.areaView.setVisibility(View.GONE);
		} else {
			holder.areaView.setVisibility(View.VISIBLE);
		}

		holder.timeView.setText(DateFormatter.formatDate(context, conversation.getTimestamp()));
		if (LinphoneActivity.isInstantiated() && LinphoneActivity.instance().getCardCount() > 1) {
			// Turns the zero-based card index into a label, so index 0 shows "1". Any negative
			// index gives 0 or less, and the label is hidden with INVISIBLE so the column keeps
			// its width.
			int cardPosition = LinphoneActivity.instance().getCardIndex(conversation.getSelfPhone()) + 1;
			if (cardPosition > 0) {
				holder.cardView.setVisibility(View.VISIBLE);
				holder.cardView.setText(cardPosition + "");
			} else {
				holder.cardView.setVisibility(View.INVISIBLE);
			}
		} else {
			// With one card, or before the main activity exists, the label is GONE and takes no
			// space.
			holder.cardView.setVisibility(View.GONE);
		}

		// A fresh listener on each bind captures this row's phone and missed flag, so a recycled
		// row opens its current number. The missed flag comes from isMissed, which is separate
		// from the status check that chose the icon.
		holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("phone_number", phone);
				bundle.putBoolean("show_record", true);
				bundle.putBoolean("missed", missed);
				activity.startActivityWithExtras(CallDetailActivity.class, bundle);

			}
		});

		// Set on every bind so that a recycled row shows its current item's selection.
		holder.handleView.setImageResource(conversation.isSelect() ? R.drawable.ic_choosed : R.drawable.ic_unchoose);
	}

	class CallLogViewHolder extends ViewHolder {
		TextView nameView;
		RoundImageView avatarView;
		TextView timeView;
		ImageView stateView;
		TextView cardView;
		LinearLayout detailsLayout;
		TextView areaView;
	}
}
