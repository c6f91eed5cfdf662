/*
 * ViewGroup that fills itself with views built by a BaseAdapter and flows them left to right,
 * starting a new row whenever the next child would cross the right padding. setAdapter registers
 * an observer, so each data change rebuilds all children, and a click on a child reports its
 * adapter index to the listener. onMeasure and onLayout run the same wrap rule over the same
 * measured sizes, so the measured height matches where the children are placed. Both spacings are
 * read once through TagCloudConfiguration at construction.
 */
package com.bokecc.dance.views.tagcloudlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class TagCloudLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;
    private AdapterDataObserver dataObserver;
    private BaseAdapter adapter;
    private OnItemClickListener itemClickListener;

    public TagCloudLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0);
    }

    public TagCloudLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        initAttributes(context, attributeSet, defStyleAttr);
    }

    /**
     * Only the two spacings are kept from the configuration.
     */
    private void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        TagCloudConfiguration configuration = new TagCloudConfiguration(context, attributeSet);
        verticalSpacing = configuration.getVerticalSpacing();
        horizontalSpacing = configuration.getHorizontalSpacing();
    }

    private void refreshViews() {
        // An adapter with zero items leaves no children.
        if (adapter != null) {
            // Children are rebuilt from scratch on each refresh: getView gets a null convertView
            // and parent, so no adapter view is reused.
            removeAllViews();
            try {

                for (int i = 0; i < adapter.getCount(); i++) {
                    View view = adapter.getView(i, null, null);
                    // Each listener captures its own index instead of the loop counter.
                    final int position = i;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position);
                            }
                        }
                    });
                    addView(view);
                }
            } catch (Exception e) {
                // A getView that throws is logged and ends the loop, leaving the children added
                // before it in place.
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds best size for the cloud keeping the spacing between children fixed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = resolveSize(0, widthMeasureSpec);
        int childLeft = getPaddingLeft();
        int childRight = getPaddingRight();
        int childTop = getPaddingTop();
        int childBottom = getPaddingBottom();
        int x = childLeft;
        int y = childTop;
        int maxChildHeight = 0;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // The padding is passed as space already used, so a child is measured against the
            // inner width.
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, childLeft + childRight, layoutParams.width);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, childTop + childBottom, layoutParams.height);
            child.measure(childWidthSpec, childHeightSpec);

            final int childHeight = child.getMeasuredHeight();
            final int childWidth = child.getMeasuredWidth();
            maxChildHeight = Math.max(childHeight, maxChildHeight);

            // Wrap when this child plus the right padding would pass the width. With width 300, no
            // padding, spacing 10 and three children 120 wide and 40 high, x goes 0, 130, 260; the
            // third child wraps (260 + 120 > 300) to x 0 and y 50, and the height ends as 50 + 40
            // = 90.
            if (x + childWidth + childRight > maxWidth) {
                x = childLeft;
                y = y + maxChildHeight + verticalSpacing;
                maxChildHeight = childHeight;
            }
            x += (childWidth + horizontalSpacing);
        }

        // Height is the last row's top plus its tallest child plus the bottom padding, then fitted
        // to the parent's height spec by resolveSize.
        int measuredHeight = (y + maxChildHeight) + childBottom + 0;
        measuredHeight = resolveSize(measuredHeight, heightMeasureSpec);
        setMeasuredDimension(maxWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int childRight = getPaddingRight();
        int maxChildHeight = 0;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            maxChildHeight = Math.max(childHeight, maxChildHeight);

            // Same wrap test as onMeasure, but against the width actually assigned to this view.
            if (x + childWidth + childRight > width) {
                x = getPaddingLeft();
                y = y + maxChildHeight + verticalSpacing;
                maxChildHeight = childHeight;
            }

            child.layout(x, y, x + childWidth, y + childHeight);
            x += (childWidth + horizontalSpacing);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Plain LayoutParams read from XML; their width and height are what onMeasure passes to
        // getChildMeasureSpec.
        return new ViewGroup.LayoutParams(getContext(), attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Only the first adapter is taken; later calls are ignored while one is set, and the
        // observer is registered just once.
        if (this.adapter == null) {
            this.adapter = adapter;
            if (dataObserver == null) {
                dataObserver = new AdapterDataObserver();
                this.adapter.registerDataSetObserver(dataObserver);
            }

            this.refreshViews();
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    class AdapterDataObserver extends DataSetObserver {
        /**
         * Any change reported by the adapter rebuilds all children through refreshViews.
         */
        @Override
        public void onChanged() {
            refreshViews();
        }

        /**
         * Invalidation neither clears nor rebuilds the children.
         */
        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter index of the clicked child.
         */
        void onItemClick(int position);
    }
}
