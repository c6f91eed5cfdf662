/*
 * Builds a bottom-anchored bar with a select-all toggle and a delete button whose label shows the
 * count, and forwards clicks to OnActionListener. The PopupWindow and its views are created lazily
 * on the first show, so setCheckedCount does nothing before that. Each show resets the bar to
 * unselected with a count of zero. After that, the caller reports the selection count through
 * setCheckedCount.
 */
package com.bokecc.dance.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 草稿箱编辑模式下贴在屏幕底部的操作条：“全选 / 取消全选” 和 “删除（N）”。
 */
public class DraftEditPopup {

    private final Activity activity;
    private final OnActionListener listener;
    private PopupWindow popupWindow;
    private TextView selectView;
    private TextView deleteView;
    /**
     * Tracks which label the toggle shows. It changes only through setAllSelected, not from the
     * caller's actual selection.
     */
    private boolean allSelected;

    public DraftEditPopup(Activity activity, OnActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void build() {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);

        selectView = createButton("全选", Color.parseColor("#333333"));
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first and then the label flips, so the next tap performs
                // the opposite action.
                if (allSelected) {
                    listener.deselectAll();
                    setAllSelected(false);
                } else {
                    listener.selectAll();
                    setAllSelected(true);
                }
            }
        });
        deleteView = createButton("删除（0）", Color.parseColor("#FF5050"));
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteSelected();
            }
        });
        bar.addView(selectView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(deleteView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // The popup is created non-focusable and is not closed by outside touches, so it stays up
        // while the page behind keeps focus. Its height is 50dp.
        popupWindow = new PopupWindow(bar, ViewGroup.LayoutParams.MATCH_PARENT, dp(50), false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(false);
    }

    private TextView createButton(String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        selectView.setText(allSelected ? "取消全选" : "全选");
    }

    /**
     * 显示在 anchor 所在窗口的底部，初始为未选中
     */
    public void show(View anchor) {
        if (popupWindow == null) {
            build();
        }
        setAllSelected(false);
        setCheckedCount(0);
        // Showing is skipped when the bar is already visible or the activity is finishing, which
        // avoids attaching a window to an activity that is going away.
        if (!popupWindow.isShowing() && !activity.isFinishing()) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 当前选中的个数，显示在删除按钮上；没有选中时删除按钮不可用
     */
    public void setCheckedCount(int count) {
        if (deleteView == null) {
            return;
        }
        deleteView.setText("删除（" + count + "）");
        // A count of zero disables the button and dims it to half opacity; any positive count
        // re-enables it at full opacity.
        deleteView.setEnabled(count > 0);
        deleteView.setAlpha(count > 0 ? 1f : 0.5f);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    public interface OnActionListener {
        void selectAll();

        void deselectAll();

        void deleteSelected();
    }
}
