/*
 * Shows a two-column staggered grid of videos for one collection, chosen by the merge id and type
 * passed in through newInstance. Once the view is bound, setupViews builds the grid and adapter,
 * and loadVideoMerge fetches the list. Its callback turns each item into two parallel lists:
 * videoModels feeds the adapter and videoInfos feeds exposure reports. reportVisibleItems turns
 * the visible span positions into an index range and reports it after the first load and whenever
 * scrolling stops. View fields are bound in onCreateView and cleared in onDestroyView, so the
 * async callbacks check them for null first.
 */
package com.bokecc.tinyvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.VideoMp3TinyVideoModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.adapter.TinyVideoAdapter;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class VideoCollectionFragment extends BaseFragment {


    /**
     * Released in onDestroyView, after which the bound view fields are null.
     */
    private Unbinder unbinder;


    @BindView(R.id.rcv_attention)
    RecyclerView mRecyclerView;
    @BindView(R.id.srl_container)
    SmartPullableLayout mSwipeRefreshLayout;
    @BindView(R.id.ll_empty_view)
    LinearLayout mllEmptyView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(com.ixdatia.libijk.R.id.title)
    TextView title;

    /**
     * Log tag; it resolves to the runtime class's simple name.
     */
    private String tag = getClass().getSimpleName();

    private StaggeredGridLayoutManager layoutManager;

    private TinyVideoAdapter<VideoMp3TinyVideoModel> adapter;

    /**
     * Runs parallel to videoInfos: both get one entry per fetched item in the same order and are
     * cleared together on refresh, so an index names the same video in each.
     */
    private List<VideoMp3TinyVideoModel> videoModels = new ArrayList<>();

    private ArrayList<Videoinfo> videoInfos = new ArrayList<>();

    /**
     * These source names go both to the adapter and to every exposure report.
     */
    private String firstTabName = "发现推荐";
    private String secondTabName = "合集页";

    private boolean isLoading = false;
    private boolean noMoreData = false;
    /**
     * Guards the one-time delayed exposure report after the first non-empty load.
     */
    private boolean firstLoad = true;

    /**
     * Empty until onCreate reads the arguments; a key missing there leaves null.
     */
    private String mergeId = "";
    private String mergeType = "";

    /**
     * The keys "param1" and "param2" must stay in step with onCreate, which reads them back.
     */
    public static Fragment newInstance(String mergeId, String mergeType) {
        Bundle bundle = new Bundle();
        bundle.putString("param1", mergeId);
        bundle.putString("param2", mergeType);
        VideoCollectionFragment fragment = new VideoCollectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mergeId = getArguments().getString("param1");
            mergeType = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_collection, container, false);
        // The Unbinder is kept so onDestroyView can null the bindings; the view fields are usable
        // only between here and then.
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // This is the only load in the shown code; false means results are appended to whatever
        // the lists already hold.
        loadVideoMerge(false);
    }

    @Override
    protected void lazyLoad() {

    }

    private void setupViews() {

        title.setText("我们为你精心挑选的视频");
        // Pull-to-refresh is turned off, so nothing here starts a refreshing load.
        mSwipeRefreshLayout.setEnabled(false);
        // reportVisibleItems casts to StaggeredGridLayoutManager and reads two span positions, so
        // it relies on this manager type and on the span count of 2.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new TinyVideoAdapter<>(getHostActivity());
        adapter.setHasHeader(true);
        adapter.setSourceNames(firstTabName, secondTabName);
        mRecyclerView.setAdapter(adapter);

        // With no item animator, range refreshes redraw rows in place without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Report exposure once scrolling has stopped
                if (newState == 0) {
                    reportVisibleItems(recyclerView);
                }
            }
        });
    }

    /**
     * Fetches the collection for mergeId and mergeType and appends the items, or replaces the list
     * contents when isRefresh is true; isLoading is set here and cleared in each callback.
     */
    private void loadVideoMerge(final boolean isRefresh) {
        isLoading = true;
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getVideoMergeData(mergeId, mergeType).enqueue(new ApiCallback<List<VideoMp3TinyVideoBaseModel>>() {

            @Override
            public void onSuccess(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, BaseModel<List<VideoMp3TinyVideoBaseModel>> result) {
                // The response can arrive after onDestroyView has nulled the bound views;
                // returning here avoids touching a layout that is gone.
                if (mRecyclerView == null) {
                    return;
                }

                isLoading = false;

                if (isRefresh) {
                    if (mRecyclerView != null) {
                        mRecyclerView.scrollToPosition(0);
                    }
                    videoModels.clear();
                    videoInfos.clear();
                }
                if (result != null && result.getDatas() != null && result.getDatas().size() > 0) {

                    // Captured before adding so that only the new rows are refreshed: with 5 items
                    // before and 15 in the list after, the call is refreshRange(5, 15).
                    int startcount = adapter.getItemCount();
                    for (int i = 0; i < result.getDatas().size(); i++) {
                        VideoMp3TinyVideoBaseModel temp = result.getDatas().get(i);
                        videoModels.add(VideoMp3TinyVideoModel.convertFromNet(temp));
                        // Each network item is converted again here so that videoInfos stays
                        // index-aligned with videoModels.
                        videoInfos.add(VideoMp3TinyVideoModel.convertFromNet(temp).convertVideoInfo());
                    }
                    if (adapter != null) {
                        adapter.setData(videoModels);
                        updateAdapterRange(isRefresh, startcount);
                    }

                    // Fewer items than the page size marks the last page: with a page size of 20
                    // and 12 items returned, this is true.
                    noMoreData = result.getDatas().size() < result.getPagesize();

                    if (firstLoad) {
                        firstLoad = false;
                        // The first items appear without any scroll event, so the first exposure
                        // report is posted 500 ms later; the inner null check covers a view
                        // destroyed in the meantime.
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerView != null) {
                                    reportVisibleItems(mRecyclerView);
                                }
                            }
                        }, 500);
                    }

                } else {
                    // Nothing came back, so the empty-state layout is shown and the lists are left
                    // as they are.
                    mllEmptyView.setVisibility(View.VISIBLE);
                }
            }

            // On refresh the range starts at position 1 instead of the old item count, because the
            // lists were cleared and rebuilt from the start.
            private void updateAdapterRange(boolean isRefresh, int startcount) {
                if (isRefresh)
                    startcount = 1;
                LogUtils.debug(tag, "run: startcount--" + startcount + "--list.size--" + videoModels.size());
                adapter.refreshRange(startcount, videoModels.size());
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                isLoading = false;
            }

            @Override
            public void onError(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, Throwable error) {
                // getString needs the fragment to be attached, so the toast is skipped once it has
                // been detached.
                if (VideoCollectionFragment.this.isAdded()) {
                    ToastUtils.getInstance().showToast(VideoCollectionFragment.this.getString(R.string.load_fail), 0);
                }

                isLoading = false;
            }

        });
    }

    /**
     * Finds the visible index range across both spans and reports it with videoInfos. With first
     * positions [3, 4] and last [8, 9], start is 3 and end is 10; the decrements below then give 2
     * and 9.
     */
    public void reportVisibleItems(RecyclerView recyclerView) {
        int[] startPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions((int[]) null);
        int[] endPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions((int[]) null);
        int startindex = 0;
        int endindex = 0;
        // Smallest first position of the two spans
        if (startPositions.length > 1) {
            if (startPositions[0] > startPositions[1]) {
                startindex = startPositions[1];
            } else {
                startindex = startPositions[0];
            }
        }

        // Largest last position of the two spans, plus one
        if (endPositions.length > 1) {
            if (endPositions[0] > endPositions[1]) {
                endindex = endPositions[0] + 1;
            } else {
                endindex = endPositions[1] + 1;
            }

        }
        // Shifts both ends down by one, with a guard so neither goes below 0.
        if (startindex > 0) {
            startindex = startindex - 1;
        }
        if (endindex > 0) {
            endindex = endindex - 1;
        }

        // The tracker is built only for its effect; no reference to it is kept.
        new ExposureTracker(startindex, endindex, firstTabName, secondTabName, videoInfos, null, false);

    }

    /**
     * Closes the host activity when the back view is tapped, and does nothing if getHostActivity
     * returns null.
     */
    @OnClick(com.evdaro.dance.R.id.tv_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case com.evdaro.dance.R.id.tv_back:
                if (getHostActivity() != null){
                    getHostActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the null checks in the load callbacks depend on this.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
