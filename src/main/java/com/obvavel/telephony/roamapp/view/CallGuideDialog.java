/*
 * Shows a full-screen guide in three steps: the call guide, then a left status bar guide, then a
 * right one. Each tap swaps the tip background and which layout is visible. A tap on the last
 * step's image goes to the listener, or with no listener fades the dialog out. Both cancel() and
 * dismissAnimated() run the fade-out first. Once it ends, the content is hidden and the real close
 * is posted, with cancelPending choosing between cancel and dismiss.
 */
package com.obvavel.telephony.roamapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.util.AnimationLoader;

/**
 * 通话引导页
 *
 */
public class CallGuideDialog extends Dialog implements View.OnClickListener {

	/**
	 * Written by animateDismiss before the fade-out starts, and read only after it ends to pick
	 * super.cancel() or super.dismiss().
	 */
	private boolean cancelPending;
	private GuideActionListener listener;
	private View contentView;
	private ImageView leftGuideView;
	private ImageView rightGuideView;
	private LinearLayout leftGuideLayout;
	private LinearLayout rightGuideLayout;
	private ImageView tipBackground;
	private LinearLayout callGuideLayout;
	private ImageView nextView;
	private AnimationSet outAnimation = null;
	private AnimationSet inAnimation = null;

	/**
	 * The interface for the listener to react to the user's click action.
	 */
	public static interface GuideActionListener {
		/**
		 * Invoked when the user clicks the dialog action button.
		 *
		 * @param dialogBox the dialog box being clicked.
		 */
		void onGuideAction(CallGuideDialog dialogBox);
	}

	public CallGuideDialog(Context context) {
		this(context, 0);
	}

	public CallGuideDialog(Context context, int themeResId) {
		super(context, R.style.call_guide_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		// Animations
		inAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.dialogfade_in_center);
		outAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.dialogfade_out_center);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the faded content invisible after the animation ends, up to the moment the
				// posted close takes the window away.
				contentView.setVisibility(View.GONE);
				// Posting moves the close out of the animation callback and into a later pass of
				// the UI loop.
				contentView.post(new Runnable() {

					@Override
					public void run() {
						// cancelPending set to true takes the cancel path. Otherwise the dialog is
						// dismissed.
						if (cancelPending) {
							// Goes straight to Dialog.cancel(), because this class's own cancel()
							// would start the fade-out again instead of closing.
							CallGuideDialog.super.cancel();
						} else {
							CallGuideDialog.super.dismiss();
						}
						// The window is gone; the content shows again if this guide is shown again.
						contentView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_first_call);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The decor's content frame is the view the fade-out runs on and the one hidden when it
		// ends, so it must be set here before any dismissal.
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		leftGuideView = (ImageView) findViewById(R.id.iv_statusbar_guide_left);
		rightGuideView = (ImageView) findViewById(R.id.iv_statusbar_guide_right);
		nextView = (ImageView) findViewById(R.id.iv_call_guide_next);
		tipBackground = (ImageView) findViewById(R.id.ll_tip_guide_bg);
		callGuideLayout = (LinearLayout) findViewById(R.id.ll_call_guide);
		leftGuideLayout = (LinearLayout) findViewById(R.id.ll_statusbar_guide_left);
		rightGuideLayout = (LinearLayout) findViewById(R.id.ll_statusbar_guide_right);

		// Step one to step two: the call guide is hidden and the left status bar guide is shown
		// over its matching background.
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipBackground.setImageResource(R.drawable.img_statusbarleft_guide_bg);
				callGuideLayout.setVisibility(View.GONE);
				leftGuideLayout.setVisibility(View.VISIBLE);
			}
		});
		// Step two to step three: the left guide gives way to the right guide.
		leftGuideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipBackground.setImageResource(R.drawable.img_statusbarright_guide_bg);
				leftGuideLayout.setVisibility(View.GONE);
				rightGuideLayout.setVisibility(View.VISIBLE);
			}
		});
		// The last step's tap goes through onClick, where the listener or the fade-out takes over.
		rightGuideView.setOnClickListener(this);
	}

	@Override
	public void show() {
		// The window is set up by super.show(), so it is stretched to fill the screen only after
		// that call; zero decor padding lets the guide reach every edge.
		super.show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
	}

	@Override
	public void cancel() {
		// With setCancelable(true), the back key also arrives here, so it fades out too and then
		// cancels rather than dismisses.
		animateDismiss(true);
	}

	/**
	 * Dismisses the dialog with the animation effect.
	 */
	public void dismissAnimated() {
		animateDismiss(false);
	}

	private void animateDismiss(boolean cancel) {
		cancelPending = cancel;
		contentView.startAnimation(outAnimation);
	}

	@Override
	public void onClick(View v) {
		// The right guide image is the only view that uses this class as its click listener.
		if (v.getId() == R.id.iv_statusbar_guide_right) {
			if (listener != null) {
				listener.onGuideAction(CallGuideDialog.this);
			} else {
				dismissAnimated();
			}
		}
	}
}
