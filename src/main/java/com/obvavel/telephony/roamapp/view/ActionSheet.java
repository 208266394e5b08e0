/*
 * Builds and shows a bottom-anchored, full-width dialog that lists selectable rows under a title,
 * with a cancel button. Callers construct it and call build() to inflate the layout and create the
 * dialog. They may then set cancel behaviour and queue rows with addItem(), and finally call
 * show(), which turns the queued rows into views just before the dialog appears. Tapping a row
 * reports its text to that row's listener and dismisses the dialog, while tapping cancel only
 * dismisses it.
 */
package com.obvavel.telephony.roamapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;

    private List<ActionSheetItem> items;
    private Display display;

    public ActionSheet(Context context) {
        this.context = context;
        // The default display is kept so build() can match the sheet to the screen width and
        // populateItems() can cap a long list at half the screen height.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must run before setCancelable, setCanceledOnTouchOutside or show, because the dialog and the
     * content views those methods use are created here.
     */
    public ActionSheet build() {
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_view_actionsheet, null);
        // 全屏显示
        view.setMinimumWidth(display.getWidth());

        sLayout_content =  (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom-left gravity with zero offsets pins the sheet to the lower edge, and the minimum
        // width set above makes it span the screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheet setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * Rows are only queued here, in call order, and their views are made in show(). The list is
     * created on first use. The listener must not be null, because the row's click handler calls
     * it without a check.
     */
    public ActionSheet addItem(int slotIndex, String text, boolean hideIcon, ItemClickListener listener) {
        if (items == null) {
            items = new ArrayList<ActionSheetItem>();
        }
        items.add(new ActionSheetItem(slotIndex, text, hideIcon, listener));
        return this;
    }

    private void populateItems() {
        if (items == null || items.size() == 0) {
            return;
        }

        int size = items.size();
        // 超过6个选项增加滚动
        if (size >= 7) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }

        // 添加列表项
        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows of an earlier show() are removed first, so a second show() lists each item once.
        lLayout_content.removeAllViews();
        for (int i = 0; i < size; i++) {
            final ActionSheetItem item = items.get(i);
            final String text = item.text;
            final ItemClickListener listener = item.listener;
            View item_view = inflater.inflate(R.layout.roambox_item, null);
            TextView txt_roambox = (TextView) item_view.findViewById(R.id.tv_roambox_item);
            txt_roambox.setText(text);

            TextView txt_card = (TextView) item_view.findViewById(R.id.tv_card);
            // slotIndex is zero-based, so 0 shows the badge "1" and 1 shows "2"; a slotIndex of -1
            // or lower gives a non-positive number and hides the badge.
            int cardnum = item.slotIndex + 1;
            if (cardnum > 0) {
                txt_card.setVisibility(View.VISIBLE);
                txt_card.setText("" + cardnum);
            } else {
                txt_card.setVisibility(View.GONE);
            }
            ImageView iv_status = (ImageView) item_view.findViewById(R.id.iv_status);
            if (item.hideIcon) {
                // INVISIBLE rather than GONE keeps the icon's space, so rows with and without the
                // icon stay aligned.
                iv_status.setVisibility(View.INVISIBLE);
            } else {
                iv_status.setVisibility(View.VISIBLE);
            }

            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets the row text, not its position, so it cannot tell apart
                    // rows that share the same text.
                    listener.onItemClick(text);
                    dialog.dismiss();
                }
            });

            lLayout_content.addView(item_view);
        }
    }

    public void show() {
        populateItems();
        dialog.show();
    }

    public class ActionSheetItem {
        String text;
        int slotIndex;
        boolean hideIcon;
        ItemClickListener listener;

        public ActionSheetItem(int slotIndex, String text, boolean hideIcon, ItemClickListener listener) {
            this.slotIndex = slotIndex;
            this.text = text;
            this.hideIcon = hideIcon;
            this.listener = listener;
        }
    }

    public interface ItemClickListener {
        void onItemClick(String name);
    }
}
