/*
 * Builds a bottom-anchored option list in code. The result is reported through arrays shared with
 * the caller, so the caller can read it after the dialog closes as well as in the listener. Only
 * index 0 of each array is written, and null or empty arrays are skipped. An item tap closes the
 * dialog with dismiss rather than cancel, so the false that cancel writes cannot overwrite a
 * chosen item.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.dance.R;

/**
 * 从底部弹出的选项列表，最后一项是 “取消”。点了第 i 项时 selected[0] = i、chosen[0] = true，
 * 然后关闭并回调 OnDialogItemClickListener；取消或返回时 chosen[0] = false。
 */
public class SelectorDialog extends Dialog {

    private final int[] selected;
    private final String[] items;
    private final Boolean[] chosen;
    private DialogUtils.OnDialogItemClickListener itemClickListener;

    public SelectorDialog(Context context, int[] selected, String[] items, Boolean[] chosen) {
        super(context, R.style.NewDialog);
        this.selected = selected;
        this.items = items;
        this.chosen = chosen;
        // An outside touch ends in cancel(), so it records chosen[0] = false just like the cancel
        // row.
        setCanceledOnTouchOutside(true);
    }

    public void setOnItemClickListener(DialogUtils.OnDialogItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // With null items, only the cancel row is shown.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Copied into a final local so each click listener keeps its own index.
                final int index = i;
                TextView item = createItem(items[i], Color.parseColor("#333333"));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selected != null && selected.length > 0) {
                            selected[0] = index;
                        }
                        if (chosen != null && chosen.length > 0) {
                            chosen[0] = true;
                        }
                        // Both arrays are written before dismiss and before the listener, so the
                        // listener already sees the chosen index.
                        dismiss();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(SelectorDialog.this, index);
                        }
                    }
                });
                list.addView(item);
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
                // A 1 px divider follows every item, including the last one above the cancel row.
                list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        TextView cancel = createItem("取消", Color.parseColor("#999999"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same path as a back press or an outside tap.
                cancel();
            }
        });
        list.addView(cancel);
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void cancel() {
        // Every cancel path writes false here. dismiss() does not pass through this method, so a
        // chosen item keeps true.
        if (chosen != null && chosen.length > 0) {
            chosen[0] = false;
        }
        super.cancel();
    }

    private TextView createItem(String text, int color) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getContext().getResources().getDisplayMetrics());
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return item;
    }
}
