/*
 * Shows a progress dialog with a title, one of two stage icons, and a wheel that keeps spinning
 * while the dialog is shown. Views are bound in onCreate, which Dialog runs on the first show().
 * setMessage and setState therefore work only after the dialog has been shown once. Neither the
 * back key nor outside touches close it; only the cancel text or code can. Exceptions from show
 * and dismiss are logged rather than thrown.
 */
package com.obvavel.telephony.roamapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;

public class RoamBoxSettingDialog extends Dialog{

	 	/**
	 	 * Instance constants passed to setState. Any other value leaves both icons unchanged.
	 	 */
	 	public final int STATE_ROAM_SET =11;

	    public final int STATE_INTERNET =12;
	    
	    private Context context;
	    
	    /**
	     * Held until onCreate copies it into the title. Later changes go through setMessage.
	     */
	    private String message;

	    private RoamBoxSettingDialog(Context context, int theme) {
	        super(context, theme);
	        this.context=context;
	    }
	    @Override
	    public void show() {	
	    	try {
	    		// The first super.show() runs onCreate, so wheelIcon is bound before the animation
	    		// below uses it.
	    		super.show();
	    		// Rotates a full turn around the icon's own center (0.5, 0.5 relative to itself).
	    		// One turn takes 10000 ms, repeats without end, and runs at a linear 36 degrees
	    		// per second.
	    		RotateAnimation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    		operatingAnim.setDuration(10000);
		    	operatingAnim.setRepeatCount(RotateAnimation.INFINITE);
		    	operatingAnim.setInterpolator(new LinearInterpolator());
		    	wheelIcon.startAnimation(operatingAnim);
			} catch (Exception e) {
				// Any failure, including from the animation, is only logged, so callers never
				// receive an exception from show().
				Log.w("RoamBoxSettingDialog", e);
			}    
	    }
	    @Override
	    public void dismiss() {
	    	try {
	    		super.dismiss();
	    		// Stops the endless rotation started in show().
	    		wheelIcon.clearAnimation();
			} catch (Exception e) {
				Log.w("RoamBoxSettingDialog", e);
			}
	    }
	    public RoamBoxSettingDialog(Context context,String message) {
	        this(context, R.style.dialog_loadingStyle);
	        // Disables both the back key and outside touches, leaving tv_cancel or code as the
	        // only way to close the dialog.
	        setCancelable(false);
	        setCanceledOnTouchOutside(false);
	        this.message=message;
	   
	    }
	    public void setMessage(String message){
	    	titleView.setText(message);
	    }
	    
	    public void setState(int state){
	    	switch (state) {
			case STATE_ROAM_SET:
				internetIcon.setVisibility(View.GONE);
	            roamSetIcon.setVisibility(View.VISIBLE);
				break;
			case STATE_INTERNET:
				internetIcon.setVisibility(View.VISIBLE);
	            roamSetIcon.setVisibility(View.GONE);
				break;
			}
	    	
	    	
	    }
	    private ImageView roamSetIcon;
	    private ImageView internetIcon;
	    private ImageView wheelIcon;	    
	    private TextView titleView;
	    private TextView cancelView;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dialog_roam_box_setting);
	        roamSetIcon = (ImageView) findViewById(R.id.iv_roam_set);
	        internetIcon = (ImageView) findViewById(R.id.iv_internet);
	        wheelIcon= (ImageView) findViewById(R.id.iv_auto_wheel);
	        titleView = (TextView) findViewById(R.id.tv_title);
	        cancelView = (TextView) findViewById(R.id.tv_cancel);
	        titleView.setText(message);
	        // Dismisses first and then notifies the cancel listener, if one is set.
	        cancelView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  dismiss();
                  if(cancelListener!=null)
                	  cancelListener.onCancel();
              }
          });
	    }
		private OnCancelListener cancelListener;
	    public interface OnCancelListener {
	        void onCancel();
	    }
	
}
