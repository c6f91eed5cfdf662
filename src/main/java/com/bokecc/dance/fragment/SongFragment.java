/*
 * Shows a ranked list of dance songs in a pull-to-refresh list. onCreateView builds the views and
 * calls loadData, which schedules autoRefresh; that posts onRefresh 200 ms later, and onRefresh
 * either fetches the songs or, without network, shows a toast and ends the refresh indicator after
 * 500 ms. fetchSongs and onRefresh share the mIsLoading flag, so only one request runs at a time.
 * A successful reply replaces the list contents or shows the empty view, and an error shows the
 * server message.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.Mp3RankAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.ArrayList;

public class SongFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView mListView;
    /**
     * Holds mSongList; clearItems and addItems on it decide what the list shows.
     */
    private Mp3RankAdapter mAdapter;

    private ArrayList<Mp3Rank> mSongList;
    /**
     * True while a fetch is running; it is reset in both onSuccess and onError so that the next
     * pull can fetch again.
     */
    private boolean mIsLoading = false;
    /**
     * Inflated once and used only when a fetch returns no songs.
     */
    private View mEmptyView;


    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song, container, false);

        initViews(view, inflater);
        // Runs after initViews, so mListView already exists when the delayed refresh fires.
        loadData();
        return view;
    }

    @Override
    protected void loadData() {
        autoRefresh();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull while a request is running, or after the fragment has detached, is ignored.
        if (!mIsLoading && getActivity() != null) {//判断当前网络请求的状态
            if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                fetchSongs();
            } else {
                // After the 500 ms delay the activity and list are checked again, because the
                // fragment may have detached in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (getActivity() != null) {
                            ToastUtils.getInstance().showToast(getActivity().getApplicationContext(), "网络连接失败!请检查网络是否打开");
                        }

                        if (mListView != null) {
                            mListView.onRefreshComplete();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * The 200 ms delay lets the view hierarchy settle; onRefresh receives the list itself as its
     * refresh view.
     */
    public void autoRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    onRefresh(mListView);
                }

            }
        }, 200);
    }


    private void initViews(View view, LayoutInflater inflater) {
        mSongList = new ArrayList<Mp3Rank>();
        mListView = (PullToRefreshListView) view.findViewById(R.id.listView);

        // The adapter receives mSongList and the host activity, together with the row layout for
        // each song.
        mAdapter = new Mp3RankAdapter(getHostActivity(), R.layout.item_dance_song, getActivity(), mSongList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        // Inflated without attaching it to the list; it is attached later through setEmptyView.
        mEmptyView = inflater.inflate(R.layout.empty_view, mListView, false);
    }


    private void fetchSongs() {

        // A second guard inside the method itself, so a direct call during a request cannot start
        // a parallel one.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        ApiManager.getInstance().request(ApiManager.getBasicService2().getDanceSong(),
                new ResultListener<ArrayList<Mp3Rank>>() {
                    @Override
                    public void onSuccess(ArrayList<Mp3Rank> mp3Ranks, PageCallback.PageInfo pageInfo) throws Exception {
                        super.onSuccess(mp3Ranks, pageInfo);
                        // The loading flag is reset before the list is updated, so a new pull is
                        // possible once this response is handled.
                        mIsLoading = false;
                        mListView.onRefreshComplete();
                        // A null or empty reply clears the old rows, so stale songs are not kept,
                        // and shows the empty view.
                        if (mp3Ranks == null || mp3Ranks.size() == 0) {
                            mAdapter.clearItems();
                            if (mListView != null)
                                mListView.setEmptyView(mEmptyView);
                        } else {
                            if (mp3Ranks != null && mp3Ranks.size() > 0) {
                                // The items are cleared before they are added, so a refresh
                                // replaces the list; for example, 10 old rows and 8 new ones leave
                                // 8 rows.
                                mAdapter.clearItems();
                                mAdapter.addItems(mp3Ranks);
                            }
                        }
                    }

                    @Override
                    public void onError(String message, int status) throws Exception {
                        super.onError(message, status);
                        mIsLoading = false;
                        mListView.onRefreshComplete();
                        // The server message is shown as it is, and the current rows stay on
                        // screen.
                        ToastUtils.getInstance().showToast(message);
                    }
                });

    }

}
