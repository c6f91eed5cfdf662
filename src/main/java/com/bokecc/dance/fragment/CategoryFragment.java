/*
 * Shows a list of tags in a RecyclerView, fetched when the view is created. initViews creates the
 * list that the adapter shares, and a successful fetch replaces that list's contents and notifies
 * the adapter. isLoading blocks a second request while one is running, and when offline a
 * network-error toast appears after a delay.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.TagListAdapter;
import com.ixdatia.datasdk.model.TagList;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment {
    private TagListAdapter adapter;
    private ArrayList<TagList> tags;
    private RecyclerView recyclerView;
    private boolean isLoading = false;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // initViews runs before loadContent so that the list and adapter already exist when the
        // request callback writes to them.
        initViews(view);
        loadContent();
        return view;
    }

    @Override
    protected void loadContent() {
        loadCategories();
    }

    public void loadCategories() {
        // This check covers the whole if/else, so while a request is running nothing happens, not
        // even the offline toast.
        if(!isLoading)
        if (getActivity() != null && NetWorkHelper.isNetworkAvailable(getActivity())) {
            fetchTags();
        } else {
            //当前网络不可用
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ToastUtils.getInstance().showToast(getActivity(), "网络连接失败!请检查网络是否打开");
                    }
                }
            }, 500);
        }
    }

    private void initViews(View view) {
        // The adapter holds this same list, so clearing and refilling it in place and then
        // notifying updates the view.
        tags = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rcv_category);
        adapter = new TagListAdapter(getActivity(), tags);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void fetchTags() {
        if (!isLoading) {
            // Set before the request is made; both callbacks clear it.
            isLoading = true;

            ApiManager.getInstance().request(ApiManager.getBasicService2().getTagsList(), new ResultListener<ArrayList<TagList>>() {
                @Override
                public void onSuccess(ArrayList<TagList> result, PageCallback.PageInfo pageInfo) throws Exception {
                    LogUtils.info("CategoryFragmentNew", "onSuccess: ");
                    isLoading = false;
                    // A null or empty result keeps the tags already shown.
                    if (result != null && result.size() > 0) {
                        tags.clear();
                        tags.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    LogUtils.info("CategoryFragmentNew", "onFailure: ");
                    isLoading = false;
                    // On failure, the message from the request callback is shown to the user.
                    ToastUtils.getInstance().showToast(getActivity(), msg);
                }
            });
        }
    }
}
