/*
 * Builds four horizontally scrolling rows of text chips and inserts them as the first child of the
 * given container. setData fills the rows from four lists, and each row resets its selection to
 * the first chip. A chip tap marks that chip selected and then reports the row, index and item to
 * FilterListener. The public methods address rows by 1-based position and the arrays by 0-based
 * index, with data, rows and selected kept in step per row.
 */
package com.bokecc.dance.views;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.dance.models.ActivcateModel.TutorialData;

import java.util.ArrayList;
import java.util.List;

/**
 * 教程筛选条：四行可横向滑动的选项（1 分类、2 难度、3 舞种、4 排序），每行选中一项。
 * 加在给定容器的最上方。点选一项时回调 FilterListener。
 */
public class FilterView {

    private static final int ROWS = 4;
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#FF5050");

    private final Activity activity;
    /**
     * One chip container per row. Each sits inside its own scroll view so that long rows can be
     * swiped sideways.
     */
    private final LinearLayout[] rows = new LinearLayout[ROWS];
    private final List<List<TutorialData>> data = new ArrayList<>();
    /**
     * Selected chip index per row. It is 0 even when a row is empty, in which case no chip is
     * coloured.
     */
    private final int[] selected = new int[ROWS];
    private FilterListener filterListener;

    public FilterView(Activity activity, View container) {
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(6), 0, dp(6));
        for (int i = 0; i < ROWS; i++) {
            HorizontalScrollView scroll = new HorizontalScrollView(activity);
            scroll.setHorizontalScrollBarEnabled(false);
            rows[i] = new LinearLayout(activity);
            rows[i].setOrientation(LinearLayout.HORIZONTAL);
            scroll.addView(rows[i]);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)));
            data.add(new ArrayList<TutorialData>());
        }
        // If the container is not a ViewGroup, the rows are never attached and nothing appears.
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(root, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * 填入四行选项，每行选中第一项
     */
    public void setData(List<TutorialData> degrees, List<TutorialData> categories,
                        List<TutorialData> genres, List<TutorialData> sorts) {
        // Rows do not follow the argument order: categories go to row 1 and degrees to row 2,
        // matching the position codes documented in FilterListener.
        fillRow(1, categories);
        fillRow(2, degrees);
        fillRow(3, genres);
        fillRow(4, sorts);
    }

    private void fillRow(final int position, List<TutorialData> items) {
        final int row = position - 1;
        data.get(row).clear();
        // A null list leaves the row empty instead of failing.
        if (items != null) {
            data.get(row).addAll(items);
        }
        rows[row].removeAllViews();
        selected[row] = 0;
        for (int i = 0; i < data.get(row).size(); i++) {
            final int index = i;
            TextView chip = new TextView(activity);
            chip.setText(data.get(row).get(i).name);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dp(12), 0, dp(12), 0);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight updates before the callback, so the listener sees the new
                    // state. The item comes from the stored copy of the list.
                    setSelected(position, index);
                    if (filterListener != null) {
                        filterListener.onFilterSelected(position, index, data.get(row).get(index));
                    }
                }
            });
            rows[row].addView(chip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateRow(row);
    }

    /**
     * 把第 position 行（1～4）的选中项设为 selectIndex，不回调
     */
    public void setSelected(int position, int selectIndex) {
        int row = position - 1;
        // Out-of-range rows or indexes are ignored. The upper bound is the chip count: position 4
        // with a three-item sort row accepts 0 to 2.
        if (row < 0 || row >= ROWS || selectIndex < 0 || selectIndex >= rows[row].getChildCount()) {
            return;
        }
        selected[row] = selectIndex;
        updateRow(row);
    }

    private void updateRow(int row) {
        for (int i = 0; i < rows[row].getChildCount(); i++) {
            TextView chip = (TextView) rows[row].getChildAt(i);
            // Every chip is recoloured, so the previous selection is cleared without being tracked
            // separately.
            chip.setTextColor(i == selected[row] ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    public interface FilterListener {
        /**
         * @param position    1 分类、2 难度、3 舞种、4 排序
         * @param selectIndex 该行中选中的序号
         */
        void onFilterSelected(int position, int selectIndex, TutorialData categoryData);
    }
}
