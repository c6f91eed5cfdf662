/*
 * Wraps a level layout, writes "Lv.N" into the first TextView found inside it, and makes the
 * layout visible.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 用户等级标记。包装一个等级布局（它本身或它里面的第一个文字控件显示等级），setLevel 写成 “Lv.N”。
 */
public class LevelView {

    private final View levelLayout;
    private final TextView levelText;

    public LevelView(Context context, View levelLayout) {
        this.levelLayout = levelLayout;
        this.levelText = findText(levelLayout);
    }

    /**
     * The search is depth-first in child order: the view itself wins if it is a TextView,
     * otherwise the first match among its descendants, else null.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * 显示等级；小于 0 的等级按 0 显示
     */
    public void setLevel(int level) {
        // When no layout or no text view was found, this does nothing and leaves visibility
        // unchanged.
        if (levelLayout == null || levelText == null) {
            return;
        }
        // Negative levels show as 0: -3 gives "Lv.0".
        levelText.setText("Lv." + Math.max(0, level));
        levelLayout.setVisibility(View.VISIBLE);
    }
}
