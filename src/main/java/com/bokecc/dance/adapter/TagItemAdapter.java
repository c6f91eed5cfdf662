/*
 * Shows the sub-tags of one tag group as square cells, each with a background image and name, and
 * opens the category for that name when the image is tapped. BaseRecyclerAdapter obtains a
 * SubTagHolder from createItemHolder; the holder inflates item_tag_item, finds its views in
 * initView and is filled in onBind. Each cell's side is a third of the screen width less 26 dp.
 * The constructor's context must be an Activity, since it is cast for navigation.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.BaseRecyclerAdapter;
import com.bokecc.basic.BaseViewHolder;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.ixdatia.datasdk.model.TagList;

import java.util.List;

public class TagItemAdapter extends BaseRecyclerAdapter<TagList.SubTagsBean> {

    private Activity activity;

    public TagItemAdapter(Context context, List<TagList.SubTagsBean> list) {
        super(context, list);

        // Throws ClassCastException if the context is not an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public BaseViewHolder<TagList.SubTagsBean> createItemHolder(Context context, ViewGroup parent, int viewType) {
        return new SubTagHolder(context, parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    private class SubTagHolder extends BaseViewHolder<TagList.SubTagsBean> {
        private final String tag = SubTagHolder.class.getSimpleName();

        public ImageView imageView;
        public TextView nameView;

        public SubTagHolder(Context context, ViewGroup parent, BaseRecyclerAdapter<TagList.SubTagsBean> adapter, int viewType) {
            super(context, parent, adapter, viewType, R.layout.item_tag_item);
        }

        @Override
        public void initView(View v) {
            imageView = (ImageView) v.findViewById(R.id.iv_image);
            nameView = (TextView) v.findViewById(R.id.tv_name);
        }

        @Override
        protected void onBind(final TagList.SubTagsBean subTags, int position) {

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The image is first reset to a plain color so a recycled cell does not show the
            // previous sub-tag's picture while the new one loads.
            imageView.setImageResource(R.color.c_EEEEEE);
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(subTags.background_img), imageView);
            nameView.setText(subTags.name);

            // Width and height both come from getItemSize, so each cell is square.
            layoutParams.width = getItemSize();
            layoutParams.height = getItemSize();

            imageView.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // The category is opened by the sub-tag's name captured at bind time.
                    ActivityNavigator.openCategory(activity, subTags.name);
                }
            });
        }
    }

    /**
     * Example: a 1080 px screen where dip2px turns 26 dp into 78 px gives (1080 − 78) / 3 = 334
     * px; integer division drops any remainder. The three columns match the grid built in
     * TagListAdapter.
     */
    public int getItemSize() {
        return (ScreenUtils.getScreenWidth(GlobalApplication.getAppContext()) - ScreenUtils2.dip2px(GlobalApplication.getAppContext(), 26.0f)) / 3;
    }
}
