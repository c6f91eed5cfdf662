/*
 * Shows a grid of category tags. On view creation it fills the list from a cached JSON copy, then
 * requests fresh tags over RPC and replaces the list, writing any non-empty result back to the
 * cache. Both paths give each tag a background color by cycling through a fixed color array by
 * index. The adapter holds the same list instance the fragment mutates, so notifyDataSetChanged
 * picks up every change. A loading flag stops overlapping requests, and failure, no network or
 * empty data brings up an empty view beside the grid.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页
 */

public class CategoryFragmentNew extends BaseFragment {
    private GridView gridView;
    private TagAdapter tagAdapter;
    /**
     * Passed by reference to the adapter and only cleared and refilled in place; assigning a new
     * list here would leave the adapter showing the old one.
     */
    private ArrayList<Tag> tags;
    private View emptyView;
    /**
     * Advanced once per rendered tag in getView and wrapped at the color array's length.
     */
    private int colorIndex = 0;
    // 按位置循环使用的标签背景色
    private int[] tagColors = {-20591, -282113, -9874, -6830593, -993100, -8001107,
                               -9874, -20591, -282113, -8001107, -282113, -6830593,
                               -9874, -20591, -993100};
    /**
     * Side length in pixels of each square tag cell, set in onCreateView before the adapter
     * inflates any item.
     */
    private int tagSize = 0;
    /**
     * Set when a request starts and cleared in both callbacks; while it is set, loadTags and
     * requestTags return immediately.
     */
    private boolean loading = false;
    /**
     * Set once a non-empty cached string is found.
     */
    private boolean fromCache = false;

    @Override
    public void onInflate(Activity activity , AttributeSet attrs , Bundle savedInstanceState) {
        super.onInflate(activity , attrs , savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_new , container , false);
        // Screen width minus 30dp, split into three columns; on a 1080px-wide screen where 30dp is
        // 90px, each cell is (1080 - 90) / 3 = 330px.
        tagSize = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils2.dip2px(getActivity(), 30.0f)) / 3;
        initViews(view, inflater);
        // Cached tags are loaded first so the grid has content before the network reply, which
        // then replaces it.
        loadCachedTags();
        loadData();
        return view;
    }

    @Override
    protected void loadData() {
        loadTags();
    }

    public void loadTags() {
        if (loading) {
            return;
        }
        if (getActivity() != null && NetWorkHelper.isNetworkAvailable(getActivity())) {
            requestTags();
        } else {
            // Toast and empty view are posted 500 ms later on a Handler tied to the calling
            // thread's looper; the activity is checked again then because the fragment may have
            // detached in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ToastUtils.getInstance().showToast(getActivity(), "网络连接失败!请检查网络是否打开");
                    }
                    if (gridView != null) {
                        gridView.setEmptyView(emptyView);
                    }
                }
            } , 500);

        }
    }


    private void initViews(View view , LayoutInflater inflater) {
        tags = new ArrayList<>();
        gridView = (GridView) view.findViewById(R.id.gridView);
        tagAdapter = new TagAdapter(getActivity(), tags);
        gridView.setAdapter(tagAdapter);
        // Inflated with the grid only for layout params, then added hidden to the grid's parent;
        // once passed to setEmptyView, the grid shows it only while the adapter is empty.
        emptyView = inflater.inflate(R.layout.empty_view, gridView , false);
        if (gridView.getParent() instanceof ViewGroup) {
            emptyView.setVisibility(View.GONE);
            ((ViewGroup) gridView.getParent()).addView(emptyView);
        }
    }

    private void requestTags() {
        if (loading) {
            return;
        }
        // Raised before the call so a second call made while this request is in flight returns at
        // the guard.
        loading = true;
        RpcClient2.getInstance().request(this, RpcClient2.getApi().getTags(), new RpcCallback<ArrayList<Tag>>() {
            @Override
            public void onSuccess (ArrayList<Tag> result , RpcResponse.RequestInfo requestInfo) throws Exception {
                LogUtils.debug("CategoryFragmentNew" , "onSuccess: ");
                loading = false;
                if (result != null) {
                    if (result.size() > 0) {
                        // Only non-empty results are cached, so an empty reply keeps the previous
                        // cached list for the next launch.
                        CacheUtils.putCache(JSON.toJSONString(result), "CACHE_KEY_DANCE_TAG");
                        tags.clear();
                        for (int i = 0; i < result.size(); i++) {
                            // Color is chosen by position modulo the 15-entry array; the 17th tag
                            // (i = 16) gets tagColors[1].
                            result.get(i).mcolor =
                                    tagColors[i % tagColors.length];
                        }
                        tags.addAll(result);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        if (gridView != null) {
                            gridView.setEmptyView(emptyView);
                        }
                    }
                }
            }

            @Override
            public void onFailure (String message , int code) throws Exception {
                LogUtils.debug("CategoryFragmentNew" , "onFailure: ");
                // Cleared before showing the toast so a later loadTags call can retry.
                loading = false;
                ToastUtils.getInstance().showToast(getActivity(), message);
                if (gridView != null) {
                    gridView.setEmptyView(emptyView);
                }
            }
        });
    }

    private void loadCachedTags() {
        String json = CacheUtils.getCache("CACHE_KEY_DANCE_TAG");
        // TextUtils.isEmpty treats both null and "" as no cache.
        if (!TextUtils.isEmpty(json)) {
            fromCache = true;
            List<Tag> list = new ArrayList<>();
            if (json != null) {
                try {
                    list = JSON.parseArray(json , Tag.class);
                    if (list != null && list.size() > 0) {
                        if (tags.size() > 0) {
                            tags.clear();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).mcolor = tagColors[i % tagColors.length];
                        }
                        tags.addAll(list);
                        tagAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // On a parse error the list stays the empty ArrayList, so the empty view is
                    // set below.
                    e.printStackTrace();
                }
            }
            // Covers parseArray returning null or an empty array as well as a failed parse.
            if (list == null || list.size() == 0) {
                if (gridView != null) {
                    gridView.setEmptyView(emptyView);
                }
            }
        }
    }

    public class TagAdapter extends BaseAdapter implements View.OnClickListener {

        private List<Tag> tags = new ArrayList<>();
        private Context context;

        public TagAdapter(Context context , ArrayList<Tag> tags) {
            this.context = context;
            this.tags = tags;
        }

        /**
         * Every item reports disabled, so the grid's own selection and item clicks are off; taps
         * go to the listener set on each tag view.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All items share id 0.
            return 0;
        }

        @Override
        public View getView(int position , View convertView , ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the square size is set directly on the TextView as
                // LinearLayout params.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tag_new , null);
                holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
                holder.tagView.setLayoutParams(new LinearLayout.LayoutParams(tagSize, tagSize));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String tagStr = tags.get(position).name;
            if (!TextUtils.isEmpty(tagStr)) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(tagStr);
                // The name is stored on the view so onClick can read it without knowing the
                // position.
                holder.tagView.setTag(tagStr);
                holder.tagView.setOnClickListener(this);

                ((GradientDrawable) holder.tagView.getBackground().mutate()).setColor(tags.get(position).mcolor);
                colorIndex++;
                if (colorIndex >= tagColors.length) {
                    colorIndex = 0;
                }
            } else {
                // A recycled view may still carry an earlier listener, so it is cleared; INVISIBLE
                // keeps the cell's space in the grid.
                holder.tagView.setOnClickListener(null);
                holder.tagView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Views whose name was blank never get this listener, so the null check only guards
            // against an untagged view.
            if (v.getTag() != null) {
                String tag = v.getTag().toString();
                Log.i("CategoryFragmentNew" , "tag : " + tag);
                EventUtils.onEvent(context, "EVENT_HOME_CATEGORY_ONCLICK_FOUR_FIVE", tag);
                // The tag name is passed in two argument positions alongside fixed values.
                IntentUtils.openTag(getActivity(), "1", tag, "", "", tag, false, "cat" , 3);
            }
        }

        class ViewHolder {
            TextView tagView;
        }
    }


}
