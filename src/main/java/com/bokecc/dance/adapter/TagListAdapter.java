/*
 * Renders a list of tag groups, each row a title above a nested three-column grid of that group's
 * sub-tags. BaseRecyclerAdapter obtains TagHolder instances from createItemHolder, and onBind
 * builds a fresh TagItemAdapter and GridLayoutManager for the row's inner RecyclerView on every
 * bind. A single TagSpaceDecoration per inner list adds a bottom gap under each sub-tag cell.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.BaseRecyclerAdapter;
import com.bokecc.basic.BaseViewHolder;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.TagList;

import java.util.List;

public class TagListAdapter extends BaseRecyclerAdapter<TagList> {

    private Activity activity;

    public TagListAdapter(Activity context, List<TagList> list) {
        super(context, list);

        // The Activity is kept for the inner adapters and grid managers created on each bind.
        this.activity = context;
    }

    @Override
    public BaseViewHolder<TagList> createItemHolder(Context context, ViewGroup parent, int viewType) {
        return new TagHolder(context, parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    private class TagHolder extends BaseViewHolder<TagList> {
        private final String tag = TagHolder.class.getSimpleName();

        public TextView titleView;
        public RecyclerView subTagList;

        public TagHolder(Context context, ViewGroup parent, BaseRecyclerAdapter<TagList> adapter, int viewType) {
            super(context, parent, adapter, viewType, R.layout.item_tag);
        }

        @Override
        public void initView(View v) {
            titleView = (TextView) v.findViewById(R.id.tvTagTitle);
            subTagList = (RecyclerView) v.findViewById(R.id.rcv_item_category);
        }

        @Override
        protected void onBind(TagList tagList, int position) {
            titleView.setText(tagList.name);

            // The inner adapter is rebuilt on every bind with this group's subTags.
            TagItemAdapter adapter = new TagItemAdapter(activity, tagList.subTags);
            // Three spans, matching the width/3 cell size computed in TagItemAdapter.getItemSize.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            subTagList.setLayoutManager(layoutManager);
            // The 5 dp gap is converted to pixels here, because the decoration takes pixels. A
            // recycled row keeps the one it already has.
            if (subTagList.getItemDecorationCount() == 0) {
                subTagList.addItemDecoration(new TagSpaceDecoration(ScreenUtils2.dip2px(activity, 5.0f)));
            }
            subTagList.setAdapter(adapter);
        }

        public class TagSpaceDecoration extends RecyclerView.ItemDecoration {
            private int bottomSpace;

            /**
             * The argument is taken as the bottom gap in pixels.
             */
            public TagSpaceDecoration(int spanCount) {
                this.bottomSpace = spanCount;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Only the bottom offset is set; RecyclerView hands in a zeroed rect, so left, top
                // and right stay 0.
                outRect.bottom = bottomSpace;
            }
        }
    }
}
