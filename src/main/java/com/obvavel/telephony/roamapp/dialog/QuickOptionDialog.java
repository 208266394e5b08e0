/*
 * Shows a full-width reply menu pinned to the bottom of the screen and reports which option was
 * tapped. The constructor inflates the layout and wires the four option views. onCreate then
 * places the window at the bottom and widens it to the display width. Tapping an option passes
 * that view's id to the listener, if one is set, and then closes the dialog. Touching any part of
 * the layout that is not an option closes the dialog without notifying anyone.
 */
package com.obvavel.telephony.roamapp.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obvavel.telephony.roamapp.R;

/**
 * 底部快速回复选项对话框
 */
public class QuickOptionDialog extends Dialog implements View.OnClickListener {

    private QuickOptionListener listener;

    // 构造方法
    @SuppressLint("InflateParams")
    private QuickOptionDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated without a parent, so its own size is not used; onCreate sets the
        // window width instead.
        View view = inflater.inflate(R.layout.dialog_message_quick_option, null);
        view.findViewById(R.id.tv_calllater).setOnClickListener(this);
        view.findViewById(R.id.tv_whatthing).setOnClickListener(this);
        view.findViewById(R.id.tv_define).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // A window feature has to be requested before any content is set, so this comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除默认title
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the option views are consumed by their click listeners, so only
                // touches elsewhere in the layout reach this handler. Returning true consumes the
                // first touch event, which is the one that dismisses.
                dismiss();
                return true;
            }
        });
        super.setContentView(view);
    }

    public QuickOptionDialog(Context context) {
        this(context, R.style.quick_option_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM); // 设置窗口显示在底部
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高像素
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Display.getWidth gives the full width in pixels. Setting it here makes the bottom sheet
        // span the screen.
        lp.width = d.getWidth(); // 宽度设置为全屏
        getWindow().setAttributes(lp);
    }

    public void setListener(QuickOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener is optional. The dialog is dismissed either way, so a tap on tv_cancel also
        // reaches the listener as an id.
        if (listener != null) {
            listener.onOptionSelected(v.getId());
        }
        this.dismiss();
    }

    /**
     * optionResId is the view id of the tapped option, for example R.id.tv_calllater. It is not an
     * index.
     */
    public interface QuickOptionListener {
        void onOptionSelected(int optionResId);
    }
}
