/*
 * Hosts the app's five bottom tabs (message, contacts, keypad, discover-or-work, mine) as
 * fragments stacked in one content frame, switched by hiding all of them and showing one.
 * setupTabs gets the fragment manager, adds every fragment hidden, then opens the keypad tab.
 * After that, selectTab takes a click's layout id, an intent's tab index or a direct call.
 * currentTab and lastShownTab decide whether the bar highlight is redrawn or, for a repeated
 * keypad tap, only the keypad icon is reset, which posts a FlagEvent. The unread and missed-call
 * setters update both the bar badges and the launcher badge through shared RoamApplication
 * counters.
 */
package com.obvavel.telephony.roamapp.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.event.FlagEvent;
import com.obvavel.telephony.roamapp.event.LabelHolder;
import com.obvavel.telephony.roamapp.fragment.ContactListFragment;
import com.obvavel.telephony.roamapp.fragment.DiscoverFragment;
import com.obvavel.telephony.roamapp.fragment.KeyboardFragment;
import com.obvavel.telephony.roamapp.fragment.MessageFragment;
import com.obvavel.telephony.roamapp.fragment.MineFragment;
import com.obvavel.telephony.roamapp.fragment.WorkFragment;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.TouchManager;

import org.greenrobot.eventbus.EventBus;

public class MainTabActivity extends BaseHeaderActivity {

	private LinearLayout messageLayout;

	private LinearLayout contactsLayout;

	private LinearLayout keyboardLayout;

	private LinearLayout discoverLayout;

	private LinearLayout myLayout;

	private RelativeLayout bottomTabLayout;

	private TextView messageCountView;

	private TextView missCallCountView;

	private ImageView keyboardIcon;

	private ImageView discoverIcon;

	private TextView discoverText;

	private MessageFragment messageFragment;

	private ContactListFragment contactsFragment;

	private KeyboardFragment keyboardFragment;

	private DiscoverFragment discoverFragment;

	private WorkFragment workFragment;

	private MineFragment myFragment;

	/**
	 * Time of the last accepted resetKeyboardIcon call in epoch milliseconds; it starts at 0, so
	 * the first call always passes the 120 ms gate.
	 */
	private long lastKeyboardClickTime;

	/**
	 * Tags under which each fragment is added; the discover and work fragments are both added
	 * under discoverTag.
	 */
	protected final String messageTag = "message";

	protected final String contactsTag = "contacts";

	protected final String keyboardTag = "keyboard";

	protected final String discoverTag = "discover";

	protected final String myTag = "my";

	/**
	 * Null until setupTabs runs; selectTab dereferences it, so setupTabs must come before any tab
	 * selection.
	 */
	private FragmentManager fragmentManager = null;

	/**
	 * Set true by selectDefaultTab and resetKeyboardIcon, and cleared when updateTabViews switches
	 * to the keypad; resetKeyboardIcon sends its value in each FlagEvent.
	 */
	private boolean keyboardTabActive;
	/**
	 * Index of the shown tab: 0 message, 1 contacts, 2 keypad, 3 discover or work, 4 mine;
	 * onNewIntent compares against it to skip reselecting the same tab.
	 */
	public int currentTab = 0;
	/**
	 * Tab whose highlight was last drawn; it starts at 0, so the first selection of any other tab
	 * redraws the bar.
	 */
	private int lastShownTab = 0;
	/**
	 * Set true by every branch of selectTab except the keypad one.
	 */
	public boolean tabReady = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		bindViews();
	}

	/**
	 * Looks up the bar's views in activity_tab and makes the activity the click listener of the
	 * five tab layouts; this must follow setContentView, or every lookup finds nothing.
	 */
	private void bindViews() {
		messageLayout = (LinearLayout) findViewById(R.id.layout_message);
		contactsLayout = (LinearLayout) findViewById(R.id.layout_contact);
		keyboardLayout = (LinearLayout) findViewById(R.id.layout_keyboard);
		discoverLayout = (LinearLayout) findViewById(R.id.layout_discover);
		myLayout = (LinearLayout) findViewById(R.id.layout_my);
		bottomTabLayout = (RelativeLayout) findViewById(R.id.layout_bottom_tab);
		messageCountView = (TextView) findViewById(R.id.tv_message_number);
		missCallCountView = (TextView) findViewById(R.id.tv_miss_call_number);
		keyboardIcon = (ImageView) findViewById(R.id.iv_keyboard);
		discoverIcon = (ImageView) findViewById(R.id.iv_discover);
		discoverText = (TextView) findViewById(R.id.tv_discover);
		messageLayout.setOnClickListener(this);
		contactsLayout.setOnClickListener(this);
		keyboardLayout.setOnClickListener(this);
		discoverLayout.setOnClickListener(this);
		myLayout.setOnClickListener(this);
	}

	/**
	 * Order matters: the fragment manager must be set before addFragments and selectDefaultTab use
	 * it.
	 */
	protected void setupTabs() {
		fragmentManager = getSupportFragmentManager();
		addFragments();
		selectDefaultTab();
	}

	/**
	 * Creates all five tab fragments and adds each one hidden, in its own transaction, so the
	 * first selectTab only needs to show one of them. The tenant id decides which fragment fills
	 * slot 3: tenant 1 gets DiscoverFragment and any other tenant gets WorkFragment.
	 */
	private void addFragments() {
		messageFragment = new MessageFragment();
		contactsFragment = new ContactListFragment();
		keyboardFragment = new KeyboardFragment();
		if (SessionManager.getInstance().getTenantId() == 1) {
			discoverFragment = new DiscoverFragment();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.add(R.id.contentFrame, discoverFragment, discoverTag).hide(discoverFragment);
			trans.commit();
		} else {
			workFragment = new WorkFragment();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.add(R.id.contentFrame, workFragment, discoverTag).hide(workFragment);
			trans.commit();
		}
		myFragment = new MineFragment();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		trans.add(R.id.contentFrame, messageFragment, messageTag)
				.hide(messageFragment);
		trans.commit();
		trans = fragmentManager.beginTransaction();
		trans.add(R.id.contentFrame, contactsFragment, contactsTag).hide(contactsFragment);
		trans.commit();
		trans = fragmentManager.beginTransaction();
		trans.add(R.id.contentFrame, keyboardFragment, keyboardTag).hide(keyboardFragment);
		trans.commit();
		trans = fragmentManager.beginTransaction();
		trans.add(R.id.contentFrame, myFragment, myTag).hide(myFragment);
		trans.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is stored first so that getIntent returns the new one; an absent tab_target
		// extra reads as -1 and changes nothing.
		setIntent(intent);
		int tab = intent.getIntExtra("tab_target", -1);
		if (tab != -1) {
			if (currentTab != tab) {
				selectTab(tab);
			}
		}
	}

	/**
	 * Queues a hide for every fragment that exists, so the show that follows leaves exactly one
	 * visible; the null checks cover the slot-3 fragment the current tenant doesn't use.
	 */
	private void hideFragments(FragmentTransaction trans) {
		if (messageFragment != null) {
			trans.hide(messageFragment);
		}
		if (contactsFragment != null) {
			trans.hide(contactsFragment);
		}
		if (keyboardFragment != null) {
			trans.hide(keyboardFragment);
		}
		if (discoverFragment != null) {
			trans.hide(discoverFragment);
		}
		if (workFragment != null) {
			trans.hide(workFragment);
		}
		if (myFragment != null) {
			trans.hide(myFragment);
		}
	}

	// Accepts either a tab layout id or a tab index (0-4)
	public void selectTab(int id) {
		// Each branch hides everything and then adds a new fragment or shows the existing one, all
		// in one transaction committed at the end; an id that matches no case just hides every
		// fragment.
		FragmentTransaction trans = fragmentManager.beginTransaction();
		hideFragments(trans);
		switch (id) {
		case R.id.layout_message:
		case 0:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				trans.add(R.id.contentFrame, messageFragment, messageTag);
				// The visible hint is set only for the message and keypad fragments.
				messageFragment.setUserVisibleHint(true);
			} else {
				trans.show(messageFragment);
				messageFragment.setUserVisibleHint(true);
			}
			tabReady = true;
			currentTab = 0;
			updateTabSelection();
			break;
		case R.id.layout_contact:
		case 1:
			if (contactsFragment == null) {
				contactsFragment = new ContactListFragment();
				trans.add(R.id.contentFrame, contactsFragment, contactsTag);
			} else {
				trans.show(contactsFragment);
			}
			currentTab = 1;
			tabReady = true;
			updateTabSelection();
			break;
		case R.id.layout_keyboard:
		case 2:
			if (keyboardFragment == null) {
				keyboardFragment = new KeyboardFragment();
				trans.add(R.id.contentFrame, keyboardFragment, keyboardTag);
				keyboardFragment.setUserVisibleHint(true);
			} else {
				trans.show(keyboardFragment);
				keyboardFragment.setUserVisibleHint(true);
			}
			// Entering the keypad tab raises the shared TouchManager fetch flag and zeroes its
			// attempt count.
			TouchManager.fetchPending = true;
			TouchManager.fetchAttempts = 0;
			currentTab = 2;
			updateTabSelection();
			break;
		case R.id.layout_discover:
		case 3:
			// The tenant id is read again here, so a tenant change swaps the slot-3 fragment and
			// nulls the other reference after it has been hidden above.
			if (SessionManager.getInstance().getTenantId() == 1) {
				if (discoverFragment == null) {
					discoverFragment = new DiscoverFragment();
					trans.add(R.id.contentFrame, discoverFragment, discoverTag);
				} else {
					trans.show(discoverFragment);
				}
				workFragment = null;
			} else {
				if (workFragment == null) {
					workFragment = new WorkFragment();
					trans.add(R.id.contentFrame, workFragment, discoverTag);
				} else {
					trans.show(workFragment);
				}
				discoverFragment = null;
			}
			tabReady = true;
			currentTab = 3;
			updateTabSelection();
			break;
		case R.id.layout_my:
		case 4:
			if (myFragment == null) {
				myFragment = new MineFragment();
				trans.add(R.id.contentFrame, myFragment, myTag);
			} else {
				trans.show(myFragment);
			}
			tabReady = true;
			currentTab = 4;
			updateTabSelection();
			break;
		}
		trans.commit();
	}

	protected void selectDefaultTab() {
		// Set before selectTab runs, where updateTabViews clears it and resetKeyboardIcon sets it
		// again; the explicit setSelected marks the keypad even when lastShownTab is already 2 and
		// the bar is not redrawn.
		keyboardTabActive = true;
		selectTab(R.id.layout_keyboard);
		keyboardLayout.setSelected(true);
	}

	protected Fragment findFragmentByTag(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Relabels the slot-3 tab to match the fragment addFragments chose: tenant 1 shows the
	 * discover icon and text, and any other tenant shows the work icon with the office label.
	 */
	protected void updateDiscoverTab() {
		if (SessionManager.getInstance().getTenantId() == 1) {
			discoverIcon.setImageResource(R.drawable.tab_discover);
			discoverText.setText(R.string.discover);
		} else {
			discoverIcon.setImageResource(R.drawable.tab_work);
			discoverText.setText(R.string.office);
		}
	}

	/**
	 * Redraws the bar only when the tab changed; reselecting the shown keypad tab resets the
	 * keypad icon instead. For example, going from 2 to 2 calls resetKeyboardIcon, while going
	 * from 2 to 0 redraws the bar with message highlighted.
	 */
	private void updateTabSelection() {
		if (lastShownTab != currentTab) {
			lastShownTab = currentTab;
			updateTabViews(currentTab);
		} else {
			switch (lastShownTab) {
			case 2:
				resetKeyboardIcon();
				break;
			}
		}
	}

	/**
	 * Clears every highlight and the keypad icon, then marks only the chosen tab; choosing the
	 * keypad also zeroes the missed-call badge.
	 */
	private void updateTabViews(int tab) {
		messageLayout.setSelected(false);
		contactsLayout.setSelected(false);
		discoverLayout.setSelected(false);
		myLayout.setSelected(false);
		keyboardLayout.setSelected(false);
		keyboardIcon.setImageResource(R.drawable.tab_keyboard_nor);
		switch (tab) {
		case 0:
			messageLayout.setSelected(true);
			break;
		case 1:
			contactsLayout.setSelected(true);
			break;
		case 2:
			keyboardTabActive = false;
			keyboardLayout.setSelected(true);
			resetKeyboardIcon();
			setMissCallCount(0);
			break;
		case 3:
			discoverLayout.setSelected(true);
			break;
		case 4:
			myLayout.setSelected(true);
			break;
		}
	}

	/**
	 * Sets the unchecked keypad image and posts a FlagEvent carrying true. For example, calls at
	 * 1000 ms and 1080 ms post once, and a third call at 1200 ms posts again.
	 */
	public void resetKeyboardIcon() {
		long currentTime = System.currentTimeMillis();
		// Ignore calls within 120 ms of the last one
		if (currentTime - lastKeyboardClickTime > 120) {
			lastKeyboardClickTime = currentTime;
			keyboardIcon.setImageResource(R.drawable.tab_keyboard_unchecked);
			keyboardTabActive = true;
			EventBus.getDefault().post(new FlagEvent(keyboardTabActive));
		}
	}

	public void setBottomTabVisibility(int visibility) {
		Log.e("显示tab", "" + visibility);
		// The slide starts first and the visibility changes at once; the animation lasts 150 ms.
		slideView(bottomTabLayout, visibility == View.VISIBLE, 150);
		bottomTabLayout.setVisibility(visibility);
	}

	/**
	 * Slides the view along Y by its own height: showing moves it from one height below up into
	 * place, and hiding moves it down by one height. Before layout the height is 0, so it waits
	 * for the next pre-draw, removes that listener so it fires once, and retries only if a height
	 * is known by then; returning true lets the frame draw.
	 */
	public void slideView(final View view, final boolean show, final long duration) {
		if (view.getHeight() != 0) {
			ObjectAnimator animator = show ? ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0).setDuration(duration) : ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight()).setDuration(duration);
			animator.start();
		} else {
			view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					if (view.getHeight() != 0) {
						slideView(view, show, duration);
					}

					return true;
				}
			});
		}
	}

	/**
	 * Shows the count on the message badge, capped at "99+" in the text only: 150 shows "99+" but
	 * 150 is stored. Zero or a negative count hides the badge. The launcher badge shows the sum
	 * with the stored missed-call count, so 5 messages and 3 missed calls give 8.
	 */
	public void setMessageCount(int messageCount) {
		if (messageCount > 0) {
			messageCountView.setVisibility(View.VISIBLE);
			if (messageCount > 99) {
				messageCountView.setText("99+");
			} else {
				messageCountView.setText("" + messageCount);
			}
		} else {
			messageCountView.setVisibility(View.GONE);
		}
		RoamApplication.unreadMessageCount = messageCount;
		me.leolin.shortcutbadger.ShortcutBadger.applyCount(getApplicationContext(), messageCount + RoamApplication.missedCallCount);
	}

	/**
	 * Mirrors setMessageCount for missed calls; updateTabViews calls it with 0 when the keypad tab
	 * opens, which hides the badge and leaves the launcher badge at the unread message count.
	 */
	public void setMissCallCount(int missCallCount) {
		if (missCallCount > 0) {
			missCallCountView.setVisibility(View.VISIBLE);
			if (missCallCount > 99) {
				missCallCountView.setText("99+");
			} else {
				missCallCountView.setText("" + missCallCount);
			}
		} else {
			missCallCountView.setVisibility(View.GONE);
		}
		RoamApplication.missedCallCount = missCallCount;
		me.leolin.shortcutbadger.ShortcutBadger.applyCount(getApplicationContext(), missCallCount + RoamApplication.unreadMessageCount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from any request code are handled; a pay_result string is posted as a sticky
		// LabelHolder so that subscribers registering after this call still receive it.
		if (data == null) {
			return;
		}
		String label = data.getStringExtra("pay_result");
		if (label != null) {
			LabelHolder labelHolder = new LabelHolder();
			labelHolder.setLabel(label);
			EventBus.getDefault().postSticky(labelHolder);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void applyStatusBarColor() {
		StatusBarUtil.setColor(this, null);
		StatusBarUtil.setLightMode(MainTabActivity.this);
	}

}
