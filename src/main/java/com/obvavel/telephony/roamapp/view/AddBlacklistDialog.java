package com.obvavel.telephony.roamapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.util.AnimationLoader;

/**
 * 添加黑名单dialog
 *
 */
public class AddBlacklistDialog extends Dialog implements View.OnClickListener {

	private boolean cancelled;
	private DialogActionListener cancelListener;
	private DialogActionListener sureListener;
	private Button cancelButton;
	private Button sureButton;
	private View contentView;
	private AnimationSet inAnimation;
	private AnimationSet outAnimation;
	private TextView messageView;
	private TextView titleView;
	private String title;
	private String message;


	/**
	 * The interface for the listener to react to the user's click action.
	 */
	public static interface DialogActionListener {
		/**
		 * Invoked when the user clicks the dialog action button.
		 *
		 * @param dialogBox the dialog box being clicked.
		 */
		void onDialogAction(AddBlacklistDialog dialogBox);
	}

	public AddBlacklistDialog(Context context) {
		this(context, 0);
	}

	public AddBlacklistDialog(Context context, int themeResId) {
		super(context, R.style.select_sim_dialog);
		// Back key and cancel() both go through the overridden cancel(), so they fade out too.
		// Touches outside the dialog never close it.
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		// Animations
		inAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.dialogfade_in_center);
		outAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.dialogfade_out_center);
		// When the fade ends, the content is hidden and the real close is posted. The dialog stays
		// on screen until then.
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the faded content from being drawn again before the window is removed.
				contentView.setVisibility(View.GONE);
				// Posting runs the close after this animation callback has returned.
				contentView.post(new Runnable() {

					@Override
					public void run() {
						// Calls the super methods directly. The overridden cancel() would only
						// start the fade again.
						if (cancelled) {
							AddBlacklistDialog.super.cancel();
						} else {
							AddBlacklistDialog.super.dismiss();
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
		setContentView(R.layout.dialog_add_blacklist);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// This is the fade target. It stays null until onCreate runs, so cancel() or
		// dismissAnimated() must not be called before show().
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		cancelButton = (Button) findViewById(R.id.btn_dialog_cancer);
		sureButton = (Button) findViewById(R.id.btn_dialog_sure);
		messageView = (TextView) findViewById(R.id.tv_dialog_text);
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		// Applies any title and message set before the views existed.
		setDialogTitle(title);
		setDialogMessage(message);
	}

	/**
	 * Set the title of the dialog.
	 *
	 * @param titleStr the title
	 * @return the dialog itself, for method chaining.
	 */
	public AddBlacklistDialog setDialogTitle(String titleStr) {
		title = titleStr;
		// Before onCreate the value is only stored. A null value leaves the layout's own text in
		// place.
		if (titleView != null && title != null) {
			titleView.setText(title);
		}
		return this;
	}

	/**
	 * Set the message of the dialog.
	 *
	 * @param messageStr the message
	 * @return the dialog itself, for method chaining.
	 */
	public AddBlacklistDialog setDialogMessage(String messageStr) {
		message = messageStr;
		if (messageView != null && message != null) {
			messageView.setText(message);
		}
		return this;
	}

	/**
	 * Set the listener for the user's clicking on the sure button.
	 *
	 * @param listener the listener; if null, the dialog will be dismissed.
	 * @return the dialog itself, for method chaining.
	 */
	public AddBlacklistDialog setSureListener(DialogActionListener listener) {
		sureListener = listener;
		return this;
	}

	/**
	 * Set the listener for the user's clicking on the cancel button.
	 *
	 * @param listener the listener; if null, the dialog will be dismissed.
	 * @return the dialog itself, for method chaining.
	 */
	public AddBlacklistDialog setCancelListener(DialogActionListener listener) {
		cancelListener = listener;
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

	/**
	 * Records whether the end of the fade should cancel or dismiss.
	 */
	private void animateDismiss(boolean cancel) {
		cancelled = cancel;
		contentView.startAnimation(outAnimation);
	}

	@Override
	public void onClick(View v) {
		// A listener replaces the default fade-out, so it must close the dialog itself.
		if (v.getId() == R.id.btn_dialog_sure) {
			if (sureListener != null) {
				sureListener.onDialogAction(AddBlacklistDialog.this);
			} else {
				dismissAnimated();
			}
		} else if (v.getId() == R.id.btn_dialog_cancer) {
			if (cancelListener != null) {
				cancelListener.onDialogAction(AddBlacklistDialog.this);
			} else {
				dismissAnimated();
			}
		}
	}
}
