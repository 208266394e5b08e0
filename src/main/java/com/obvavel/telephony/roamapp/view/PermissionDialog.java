package com.obvavel.telephony.roamapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.util.AnimationLoader;

/**
 * 新手引导 权限开启
 *
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

	private boolean cancelPending;
	private PermissionActionListener allListener;
	private PermissionActionListener noticeListener;
	private PermissionActionListener wifiDataListener;
	private PermissionActionListener batteryListener;
	private PermissionActionListener lockscreenListener;
	private PermissionActionListener closeListener;
	private View contentView;
	private AnimationSet inAnimation;
	private AnimationSet outAnimation;
	private RelativeLayout allPermissionLayout;
	private RelativeLayout noticePermissionLayout;
	private RelativeLayout wifiDataLayout;
	private RelativeLayout batteryLayout;
	private RelativeLayout lockscreenLayout;
	private ImageView closeButton;

	/**
	 * The interface for the listener to react to the user's click action.
	 */
	public static interface PermissionActionListener {
		/**
		 * Invoked when the user clicks the dialog action button.
		 *
		 * @param dialogBox the dialog box being clicked.
		 */
		void onPermissionAction(PermissionDialog dialogBox);
	}

	public PermissionDialog(Context context) {
		this(context, 0);
	}

	public PermissionDialog(Context context, int themeResId) {
		super(context, themeResId == 0 ? R.style.select_sim_dialog : themeResId);
		// Back key and cancel() both go through the overridden cancel() and fade out. Touches
		// outside the dialog never close it.
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		// Animations
		inAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.dialogfade_in_center);
		outAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.dialogfade_out_center);
		// When the fade ends, the content is hidden so it is not drawn again. The close is then
		// posted to run after this callback returns.
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				contentView.setVisibility(View.GONE);
				contentView.post(new Runnable() {

					@Override
					public void run() {
						// Calls the super methods directly. The overridden cancel() would only
						// start the fade again.
						if (cancelPending) {
							PermissionDialog.super.cancel();
						} else {
							PermissionDialog.super.dismiss();
						}
						// The window is gone; the content shows again if this dialog is shown again.
						contentView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_first_authorization);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// This is the fade target. It is null until onCreate runs, so cancel() or
		// dismissAnimated() must not be called before show().
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		closeButton = (ImageView) findViewById(R.id.btn_close);
		allPermissionLayout = (RelativeLayout) findViewById(R.id.rl_permission_all);
		noticePermissionLayout = (RelativeLayout) findViewById(R.id.rl_permission_notice);
		wifiDataLayout = (RelativeLayout) findViewById(R.id.rl_permission_wifi_data);
		batteryLayout = (RelativeLayout) findViewById(R.id.rl_permission_battery);
		lockscreenLayout = (RelativeLayout) findViewById(R.id.rl_permission_lockscreen);
		// All six targets share onClick, which dispatches on the view id.
		closeButton.setOnClickListener(this);
		allPermissionLayout.setOnClickListener(this);
		noticePermissionLayout.setOnClickListener(this);
		wifiDataLayout.setOnClickListener(this);
		batteryLayout.setOnClickListener(this);
		lockscreenLayout.setOnClickListener(this);
	}

	/**
	 * Set the listener for the user's clicking the action button allPermissionLayout.
	 *
	 * @param listener the listener; if null, the dialog will be dismissed.
	 * @return the dialog itself, for method chaining.
	 */
	public PermissionDialog setAllListener(PermissionActionListener listener) {
		this.allListener = listener;
		return this;
	}

	/**
	 * Set the listener for the user's clicking the action button noticePermissionLayout.
	 *
	 * @param listener the listener; if null, the dialog will be dismissed.
	 * @return the dialog itself, for method chaining.
	 */
	public PermissionDialog setNoticeListener(PermissionActionListener listener) {
		this.noticeListener = listener;
		return this;
	}

	/**
	 * Set the listener for the user's clicking the action button wifiDataLayout.
	 *
	 * @param listener the listener; if null, the dialog will be dismissed.
	 * @return the dialog itself, for method chaining.
	 */
	public PermissionDialog setWifiDataListener(PermissionActionListener listener) {
		this.wifiDataListener = listener;
		return this;
	}


	/**
	 * Set the listener for the user's clicking the action button batteryLayout.
	 *
	 * @param listener the listener; if null, the dialog will be dismissed.
	 * @return the dialog itself, for method chaining.
	 */
	public PermissionDialog setBatteryListener(PermissionActionListener listener) {
		this.batteryListener = listener;
		return this;
	}

	/**
	 * Set the listener for the user's clicking the action button lockscreenLayout.
	 *
	 * @param listener the listener; if null, the dialog will be dismissed.
	 * @return the dialog itself, for method chaining.
	 */
	public PermissionDialog setLockscreenListener(PermissionActionListener listener) {
		this.lockscreenListener = listener;
		return this;
	}

	@Override
	public void cancel() {
		animateDismiss(true);
	}

	/**
	 * Dismisses the dialog with the animation effect.
	 */
	public void dismissAnimated() {
		animateDismiss(false);
	}

	private void animateDismiss(boolean cancel) {
		// Records whether the end of the fade should cancel or dismiss.
		cancelPending = cancel;
		contentView.startAnimation(outAnimation);
	}

	@Override
	public void onClick(View v) {
		// Each row's listener replaces the default fade-out and must close the dialog itself if it
		// should close. A row with no listener just fades the dialog out.
		if (v.getId() == R.id.rl_permission_all) {
			if (allListener != null) {
				allListener.onPermissionAction(PermissionDialog.this);
			} else {
				dismissAnimated();
			}
		} else if (v.getId() == R.id.rl_permission_notice) {
			if (noticeListener != null) {
				noticeListener.onPermissionAction(PermissionDialog.this);
			} else {
				dismissAnimated();
			}
		} else if (v.getId() == R.id.rl_permission_wifi_data) {
			if (wifiDataListener != null) {
				wifiDataListener.onPermissionAction(PermissionDialog.this);
			} else {
				dismissAnimated();
			}
		} else if (v.getId() == R.id.rl_permission_battery) {
			if (batteryListener != null) {
				batteryListener.onPermissionAction(PermissionDialog.this);
			} else {
				dismissAnimated();
			}
		} else if (v.getId() == R.id.rl_permission_lockscreen) {
			if (lockscreenListener != null) {
				lockscreenListener.onPermissionAction(PermissionDialog.this);
			} else {
				dismissAnimated();
			}
		} else if (v.getId() == R.id.btn_close) {
			// With no closeListener, the close button fades the dialog out.
			if (closeListener != null) {
				closeListener.onPermissionAction(PermissionDialog.this);
			} else {
				dismissAnimated();
			}
		}
	}
}
