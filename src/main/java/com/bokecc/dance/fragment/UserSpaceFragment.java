/*
 * Shows one user's space: a profile header above a two-column grid of that user's videos, loaded a
 * page at a time. refresh resets the paging cursor and, when the network is up, requests the first
 * video page and the profile side by side. Scrolling calls onLoadMore, which asks for the next
 * page only while no request is in flight and the last page was full. Each video reply appends to
 * profiles, which the adapter is given, then advances page and lastVideoId. The profile reply
 * becomes the adapter header and the title text. userId must be set before the view is created,
 * since both requests read it.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback.PageInfo;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.UserSpaceAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.google.gson.Gson;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.VideoUserProfile;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceFragment extends BaseFragment {


    private static final String TAG = UserSpaceFragment.class.getSimpleName();
    /**
     * Set by the caller; loadVideos parses it with Integer.valueOf, so it must be a decimal
     * integer string or the request line throws NumberFormatException.
     */
    public String userId;
    private RecyclerView recyclerView;
    private Activity activity;
    private StaggeredGridLayoutManager layoutManager;
    private UserSpaceAdapter<VideoUserProfile> adapter;
    /**
     * True from the start of a video request until its reply or error is handled; onLoadMore
     * checks it so a second page request is not started over a running one.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back shorter than the server's page size; refresh clears it.
     */
    private boolean noMore = false;
    /**
     * All pages received since the last refresh; the adapter is handed this same list.
     */
    private List<VideoUserProfile> profiles = new ArrayList<>();
    private ArrayList<Videoinfo> videos = new ArrayList<Videoinfo>();
    private boolean firstLoad = true;
    /**
     * Next page number to request; starts at 1 and goes up by one after each non-empty reply.
     */
    private int page = 1;
    /**
     * Id of the last item in the latest non-empty page, sent as the cursor for the next request;
     * refresh sets it back to "0".
     */
    private String lastVideoId;
    private ImageView returnView;
    private TextView userNameView;

    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static UserSpaceFragment newInstance() {
        return new UserSpaceFragment();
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
        View view = inflater.inflate(R.layout.fragment_user_space, container,false);
        ButterKnife.bind(view);
        initViews(view);
        // Each new view starts its own first-page load; false skips the scroll to top, which a
        // freshly built list does not need.
        refresh(false);
        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    private void initViews(View view) {
        userNameView = (TextView) view.findViewById(R.id.tv_user_name);
        returnView = (ImageView) view.findViewById(R.id.iv_return);
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_attention);
        // Two columns laid out top to bottom.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserSpaceAdapter<>(activity);
        adapter.setShowAvatar(true);
        adapter.setStatNames("发现推荐", "推荐流");
        recyclerView.setAdapter(adapter);
        // Without an item animator, inserts and full redraws appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Both guards must pass: no request running, and the previous page was not short.
                if(!loading && !noMore){
                    loadVideos(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        // If the view is rebuilt while profiles still holds earlier pages, the new adapter gets
        // them at once, before the refresh reply arrives.
        if (!profiles.isEmpty()) {
            adapter.setItems(profiles);
            adapter.notifyItemRangeInserted(0, profiles.size());
        }
    }

    public void refresh(boolean showDialog) {
        // The cursor is reset even when offline, so the next successful load starts again from
        // page 1.
        noMore = false;
        lastVideoId = "0";
        page = 1;
        if(showDialog&&recyclerView!=null){
            recyclerView.scrollToPosition(0);
        }
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication
            .getAppContext())) {
            // With no network only this toast is shown; neither request is sent.
            ToastUtils.getInstance().showToast("请检查网络是否连接");
        } else {
            loadVideos(true);
            loadUserProfile();
        }
    }

    private void loadVideos(final boolean isRefresh) {
        // Set before the userId check, so an empty userId leaves it true and onLoadMore then never
        // fires a request.
        loading = true;

        if(!TextUtils.isEmpty(userId)) {
            ApiManager.getInstance().request(ApiManager.getBasicService2().getUserSpaceVideos(Integer.valueOf(userId), lastVideoId, page, ""), new ResultListener<List<VideoUserProfile>>() {

                @Override
                public void onSuccess(List<VideoUserProfile> result,PageInfo pageInfo) throws Exception {
                    // Replies that arrive after the fragment is detached are dropped, leaving
                    // every field as it was.
                    if (!isAdded()) return;

                    loading = false;
                    // A refresh reply replaces the list: earlier pages are cleared before this one
                    // is appended.
                    if (isRefresh) {
                        if(recyclerView!=null){
                            recyclerView.scrollToPosition(0);
                        }

                        profiles.clear();
                        videos.clear();
                    }

                    if (result != null && result.size() > 0) {

                        if(page==1) {
                            if (firstLoad) {
                                firstLoad = false;
                            }

                            // Only a non-empty first page is serialized to JSON and stored under
                            // this cache key.
                            CacheUtils.putCache(
                                    new Gson().toJson(result),
                                    "CACHE_KEY_RECOMMEND");
                        }
                        // Taken before the append, so it marks where the new rows begin: with 20
                        // items shown and a page of 20 arriving, startCount is 20 and profiles
                        // grows to 40.
                        int startCount = adapter.getContentCount();
                        profiles.addAll(result);
                        if (adapter != null) {
                            adapter.setPageSize(pageInfo.getPagesize());
                            adapter.setItems(profiles);
                            updateCount(isRefresh, startCount);
                        }
                        lastVideoId = result.get(result.size() - 1).id;
                        // With a page size of 20, a reply of 12 items marks the end; a reply of
                        // exactly 20 leaves more pages possible.
                        noMore = result.size() < pageInfo.getPagesize();
                        page++;

                    } else if (page == 1) {

                        if (adapter != null) {
                            adapter.clear();
                            updateCount(isRefresh, 0);
                        }
                    }

                }


                // On refresh the lists were cleared, so the whole list is redrawn.
                private void updateCount(final boolean isRefresh, int startCount) {
                    int startcount = startCount;
                    if(isRefresh){
                        startcount = 0;
                    }
                    LogUtils.debug(TAG, "run: startcount--"+startcount+"--list.size--"+profiles.size());

                    if (isRefresh) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // Adapter positions include the header rows, so the inserted range is
                        // shifted by the header count: with one header and the 20-plus-20 case
                        // above, rows 21 to 40 are announced.
                        adapter.notifyItemRangeInserted(adapter.getHeaderCount() + startcount, profiles.size() - startcount);
                    }
                }

                @Override
                public void onError(String message, int code) throws Exception {
                    if (isAdded()) {
                        ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    }
                    // Cleared whether or not the fragment is attached, so a later scroll can retry
                    // the same page, because page and lastVideoId were not advanced.
                    loading = false;
                }
            });
        }
    }


    private void loadUserProfile() {
        // Sent together with the first video page on every refresh; only a non-null result changes
        // the screen.
        ApiManager.getInstance().request(ApiManager.getBasicService2().getSpaceUserByUid(userId), new ResultListener<Profileinfo>(){
            @Override
            public void onSuccess(Profileinfo result ,PageInfo pageInfo) throws Exception {
                super.onSuccess(result,pageInfo);
                if (result!=null){
                    showProfile(result);
                    userNameView.setText(result.name);
                }
            }
            @Override
            public void onError(String message, int code) throws Exception {
                super.onError(message, code);

            }
        });
    }

    /**
     * Puts the profile data into the adapter first, then has it add the header row.
     */
    private void showProfile(Profileinfo profileinfo) {
        adapter.setHeader(profileinfo);
        adapter.addHeader();
    }

}
