/*
 * Bottom dialog with a wheel that chooses among the closeCallTransfer entry, SIM1 and SIM2 for a
 * device model, with done and cancel buttons. The three-argument constructor stores the model and
 * the preselected index. onCreate() builds the three wheel entries from the model's operator
 * names, and show() stretches the window across the bottom of the screen. Closing goes through a
 * slide-out animation: cancel() and dismissAnimated() start it, and the real cancel or dismiss
 * runs when it ends.
 */
package com.obvavel.telephony.roamapp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.bean.TouchDBModel;
import com.obvavel.telephony.roamapp.util.AnimationLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectSimDialog extends AlertDialog implements View.OnClickListener {
    public SelectSimDialog(Context context, int themeResId) {
        super(context, R.style.select_sim_dialog);

        // Attach the animation loaders and set an animation end listener
        setCancelable(true);
        // The back key still cancels, and since cancel() is overridden below, that path also
        // slides out; touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        slideInAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.dialogslide_in_bottom);
        slideOutAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.dialogslide_out_bottom);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.setVisibility(View.GONE);
                // The real close is posted so it runs after this animation callback returns.
                // cancelPending chooses between super.cancel(), which also notifies a cancel
                // listener, and a plain super.dismiss().
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelPending) {
                            SelectSimDialog.super.cancel();
                        } else {
                            SelectSimDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    private AnimationSet slideInAnimation;
    private AnimationSet slideOutAnimation;
    private View contentView;
    private WheelPicker wheelPicker;
    private TextView cancelButton;
    private TextView doneButton;
    private boolean cancelPending;
    private Context context;
    private TouchDBModel model;
    /**
     * Index into the wheel entries built in onCreate (0 closeCallTransfer, 1 SIM1, 2 SIM2); it
     * defaults to 1 and is replaced by the three-argument constructor.
     */
    private int selectedPosition = 1;

    /**
     * Use this constructor: onCreate() reads model and context, which the two-argument constructor
     * leaves unset.
     */
    public SelectSimDialog(Context context, TouchDBModel model, int position) {
        this(context, 0);
        this.model = model;
        this.context = context;
        this.selectedPosition = position;

    }


    public interface SimSelectedListener {
        void onSimSelected(SelectSimDialog dialog, int position);
    }

    @Override
    public void show() {
        // super.show() runs onCreate() on the first call, so the content is in place before the
        // window is resized.
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_sim);
        contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        doneButton = (TextView) findViewById(R.id.btn_done);
        wheelPicker = (WheelPicker) findViewById(R.id.wp_selectsimroclose);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        List<String> data = new ArrayList<String>();
        data.add(context.getString(R.string.closeCallTransfer));
        //设置sim卡运营商名称
        String operator1 = context.getString(R.string.roam_sim1) + " ";
        if (model.getOperator().contains("中国移动")) {
            operator1 += context.getString(R.string.china_mobile);
        } else if (model.getOperator().contains("中国联通")) {
            operator1 += context.getString(R.string.china_unicom);
        } else if (model.getOperator().contains("中国电信")) {
            operator1 += context.getString(R.string.china_telecom);
        } else {
            operator1 += model.getOperator();
        }
        String operator2 = context.getString(R.string.roam_sim2) + " ";
        if (model.getOperator2().contains("中国移动")) {
            operator2 += context.getString(R.string.china_mobile);
        } else if (model.getOperator2().contains("中国联通")) {
            operator2 += context.getString(R.string.china_unicom);
        } else if (model.getOperator2().contains("中国电信")) {
            operator2 += context.getString(R.string.china_telecom);
        } else {
            operator2 += model.getOperator2();
        }
        data.add(operator1);
        data.add(operator2);
        wheelPicker.setData(data);
        // The entries are in a fixed order, so the caller's selectedPosition lines up with them.
        wheelPicker.setSelectedItemPosition(selectedPosition);
    }


    private SimSelectedListener confirmListener, cancelListener;


    /**
     * Only the done button uses this listener. When it is set, it receives the dialog and must
     * close it, because the dialog does not dismiss itself after the call.
     */
    public SelectSimDialog setOnSimSelectedListener(SimSelectedListener listener) {
        this.confirmListener = listener;
        return this;

    }

    @Override
    public void cancel() {
        // Animate disappearance
        startExitAnimation(true);
    }

    public void dismissAnimated() {
        startExitAnimation(false);
    }

    /**
     * contentView is assigned in onCreate(), so this close path needs the dialog to have been
     * shown at least once.
     */
    private void startExitAnimation(boolean cancel) {
        cancelPending = cancel;
        contentView.startAnimation(slideOutAnimation);
    }

    @Override
    public void onClick(View view) {
        // Without a confirm listener, done only slides the dialog out, and the wheel selection is
        // not reported anywhere.
        if (view.getId() == R.id.btn_done) {
            if (confirmListener != null) {
                confirmListener.onSimSelected(this, wheelPicker.getCurrentItemPosition());
            } else {
                dismissAnimated();
            }
        } else if (view.getId() == R.id.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onSimSelected(this, 0);
            } else {
                dismissAnimated();
            }
        }
    }
}
