/*
 * Shows a non-cancelable loading dialog with a message and a frame-animated icon. show() starts
 * the icon's AnimationDrawable and dismiss() stops it. The message given to the constructor is
 * applied in onCreate, which runs on the first show(). Failures in either call are logged, not
 * thrown.
 */
package com.obvavel.telephony.roamapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;

/**
 * 统一加载提示，带动画效果
 */
public class RoamDialog extends Dialog {

    private RoamDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
    	try {
    		super.show();
            ((AnimationDrawable)loadingIcon.getDrawable()).start();
		} catch (Exception e) {
			Log.w("RoamDialog", e);
		}
    	
    }
    @Override
    public void dismiss() {
    	try {
    		super.dismiss();
            ((AnimationDrawable)loadingIcon.getDrawable()).stop();
		} catch (Exception e) {
			Log.w("RoamDialog", e);
		}
    }
    public RoamDialog(Context context, String message) {
        this(context, R.style.dialog_loadingStyle);
        // Neither the back key nor outside touches close the loading dialog; only code can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.message = message;
    }

    private ImageView loadingIcon;
    private TextView messageView;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_roaming);
        messageView = (TextView) findViewById(R.id.load_textView);
        messageView.setText(message);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
    }

}
