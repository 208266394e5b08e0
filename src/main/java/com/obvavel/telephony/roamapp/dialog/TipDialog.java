/*
 * Shows a confirmation dialog with an optional title, an optional message and up to two buttons.
 * Callers chain setLeftButton and setRightButton before the first show(), because onCreate reads
 * the stored texts only once. Any part whose text is empty is hidden. Tapping a button dismisses
 * the dialog and then calls that button's listener with -1 for left or -2 for right.
 */
package com.obvavel.telephony.roamapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.util.StringUtil;

/**
 * 确认提示框
 */
public class TipDialog extends Dialog implements View.OnClickListener{

    private TipDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
    }

    public TipDialog(Context context, String title, String message) {
        this(context, R.style.dialog_tipStyle);
        // Back-key and outside-touch cancellation are off, so the dialog closes only through its
        // buttons or from code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.title = title;
        this.message = message;
    }

    private TextView leftButton;
    private TextView rightButton;
    private TextView titleView;
    private TextView messageView;
    private Context context;
    private String leftText; //左按钮文字
    private String rightText; //右按钮文字
    private String title;
    private String message;
    private TipDialog.OnButtonClickListener leftListener; //左按钮事件
    private TipDialog.OnButtonClickListener rightListener; //右按钮事件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);

        bindViews();
        setupListeners();
    }

    /**
     * 绑定组件
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        leftButton = (TextView) findViewById(R.id.btn_left);
        rightButton = (TextView) findViewById(R.id.btn_right);
        // Visibility is decided once, when onCreate runs. Changing the title or message later has
        // no effect.
        if (StringUtil.isEmpty(title))
            titleView.setVisibility(View.GONE);
        else
            titleView.setText(title);
        if (StringUtil.isEmpty(message))
            messageView.setVisibility(View.GONE);
        else
            messageView.setText(message);
        if (!StringUtil.isEmpty(leftText)) {
            leftButton.setText(leftText);
        } else {
            leftButton.setVisibility(View.GONE);
            // The divider is hidden together with the left button, so a lone right button shows no
            // separator.
            findViewById(R.id.dividing_line).setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(rightText)) {
            rightButton.setText(rightText);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 为组件添加事件
     */
    private void setupListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the bound button views. Clicks from any other view are
        // ignored.
        if (v == leftButton) {
            dismiss();
            if (leftListener != null)
                leftListener.onButtonClick(-1); //左按钮点击
        } else if (v == rightButton) {
            dismiss();
            if (rightListener != null)
                rightListener.onButtonClick(-2); //右按钮点击
        }
    }

    /**
     * 设置左按钮
     */
    public TipDialog setLeftButton(String buttonText, TipDialog.OnButtonClickListener listener) {
        // Only takes effect if called before the first show(), because bindViews reads leftText
        // just once. A null or empty text hides the button and the divider.
        this.leftText = buttonText;
        this.leftListener = listener;
        return this;
    }

    /**
     * 设置右按钮
     */
    public TipDialog setRightButton(String buttonText, TipDialog.OnButtonClickListener listener) {
        // Also applies only before the first show(). An empty text hides the right button.
        this.rightText = buttonText;
        this.rightListener = listener;
        return this;
    }

    /**
     * 按钮点击监听器
     */
    public interface OnButtonClickListener {
        /**
         * buttonIndex is -1 for the left button and -2 for the right button.
         */
        void onButtonClick(int buttonIndex);
    }

}
