/*
 * Builds and shows a bottom-anchored sheet of tappable text rows with a cancel row, set up through
 * chained calls. The constructor keeps the default display, build() inflates the layout and
 * creates the Dialog, and addItem() only records SheetItem entries. The rows are inflated from
 * those entries each time show() runs. setCancelable, setCanceledOnTouchOutside, show and the
 * cancel tap all use the dialog that only build() assigns, so build() must come first; addItem may
 * come before or after it.
 */
package com.obvavel.telephony.roamapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog控件,底部弹出框,自定义Dialog
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    private boolean showTitle = false;
    private List<SheetItem> itemList;
    /**
     * Default display; its width sets the sheet's minimum width, and its height caps the scroll
     * area when there are many items.
     */
    private Display display;

    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }


    /**
     * 创建ActionSheet
     */
    public ActionSheetDialog build() {
        // 获取Dialog布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_actionsheet_mobilebrand, null);

        // Makes the sheet span the full screen width, so on a 1080-pixel-wide display the content
        // is at least 1080 pixels wide.
        contentView.setMinimumWidth(display.getWidth());

        // 获取控件
        sLayout_content = (ScrollView) contentView.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) contentView.findViewById(R.id.lLayout_content);
        txt_title = (TextView) contentView.findViewById(R.id.txt_title);
        txt_cancel = (TextView) contentView.findViewById(R.id.txt_cancel);
        // The cancel row closes the dialog without calling any item listener.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        // Anchoring to the bottom-left with zero offsets, together with the full-width content,
        // places the sheet along the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;

        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * Forwards to the dialog and returns this for chaining, so it must follow build().
     */
    public ActionSheetDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    /**
     * 设置点击窗口外部区域时Dialog是否消失
     */
    public ActionSheetDialog setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        return this;
    }

    /**
     * 添加一套数据
     *
     * @param strItem  每一项item的标题
     * @param color    每一项item的颜色
     * @param listener item的点击监听
     */
    public ActionSheetDialog addItem(String strItem, SheetColor color, OnSheetItemClickListener listener) {

        // The list is created on the first add, so items can be added before build(); duplicates
        // are kept and shown as separate rows in insertion order.
        if (itemList == null) {
            itemList = new ArrayList<SheetItem>();
        }

        itemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * set the sheet item data to the sheet items view
     */
    private void populateItems() {
        // With no items, no rows are inflated and the sheet shows only its fixed parts.
        if (itemList == null || itemList.size() <= 0) {
            return;
        }

        int size = itemList.size();

        // 大于或等于10个时，弹出框高度为屏幕的一半
        if (size >= 10) {
            // From 10 items up, the scroll area is fixed at half the display height (960 pixels on
            // a 1920-pixel screen), so long lists scroll; below 10 it keeps the layout's own
            // height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        // Rows of an earlier show() are removed first, so a second show() lists each item once.
        lLayout_content.removeAllViews();
        for (int i = 0; i < size; i++) {
            // 每一个item数据
            final SheetItem item = itemList.get(i);
            final String strItem = item.text;
            SheetColor color = item.color;
            final OnSheetItemClickListener listener = item.listener;

            // 获取每个Item布局
            View view = inflater.inflate(R.layout.actionsheet_mobilebrand_item, null);

            TextView txt = (TextView) view.findViewById(R.id.tv_actionsheet_item);
            txt.setText(strItem);

            // 设置文字的颜色
            if (color == null) {
                // A null color falls back to Blue, so the row is drawn in #037BFF.
                txt.setTextColor(Color.parseColor(SheetColor.Blue.getColorHex()));
            } else {
                txt.setTextColor(Color.parseColor(color.getColorHex()));
            }

            // Copies the loop index into a final variable for the click handler, so the third
            // added item reports position 2.
            final int position = i;
            // 每个Item的点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dialog is dismissed.
                    listener.onItemClick(position);
                    dialog.dismiss();
                }
            });

            lLayout_content.addView(view);
        }

    }

    /**
     * show the ActionSheet
     */
    public void show() {
        // Rows are rebuilt from itemList on every call, so items added after an earlier show()
        // appear on the next one.
        populateItems();
        dialog.show();
    }

    /**
     * item点击事件的接口
     */
    public interface OnSheetItemClickListener {
        /**
         * Receives the zero-based index of the tapped item, in the order of the addItem calls.
         */
        void onItemClick(int which);
    }

    /**
     * item的数据
     */
    public class SheetItem {
        String text;
        SheetColor color;
        OnSheetItemClickListener listener;

        public SheetItem(String text, SheetColor color, OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * 字体颜色
     */
    public enum SheetColor {
        /**
         * Each constant holds a #RRGGBB string that populateItems passes to Color.parseColor.
         */
        Blue("#037BFF"), Red("#FD4A2E"), BLACK_222222("#222222"), COLOR_363636("#363636"), COLOR_888888("#888888");

        private String colorHex;

        SheetColor(String colorHex) {
            this.colorHex = colorHex;
        }

        public String getColorHex() {
            return this.colorHex;
        }
    }

}
