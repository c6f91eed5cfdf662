/*
 * Builds a top title bar entirely in code, with no layout file: every constructor calls init,
 * which adds a back icon pinned to the left and vertically centred, and a single-line title
 * centred in the whole bar; callers then set the text and the back click handler.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.dance.R;

/**
 * 页面顶部的标题栏：左边返回按钮，中间标题。
 */
public class TitleToolBar extends RelativeLayout {

    private ImageView backView;
    private TextView titleView;

    public TitleToolBar(Context context) {
        super(context);
        init();
    }

    public TitleToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The 12dp padding shrinks the drawn icon inside a 48dp square touch area; at density 3
        // that is 36px of padding in a 144px box.
        int padding = dp(12);
        backView = new ImageView(getContext());
        backView.setImageResource(R.drawable.fanhui);
        backView.setPadding(padding, padding, padding, padding);
        LayoutParams backParams = new LayoutParams(dp(48), dp(48));
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centring in the parent rather than to the right of the back icon keeps the title in the
        // middle of the bar whatever the icon's width.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    public void setTitleView(String title) {
        titleView.setText(title);
    }

    /**
     * Exposes the title TextView so callers can restyle it beyond the fixed colour and size set in
     * init.
     */
    public TextView getTextView() {
        return titleView;
    }

    public void setBackViewOnClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * Converts dp to pixels with the screen density; the int cast truncates, so 1.5dp at density
     * 1.5 gives 2 rather than 2.25.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
