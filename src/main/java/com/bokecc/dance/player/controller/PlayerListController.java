/*
 * Builds the player page's list: an info header, an optional web-view header, then videos from
 * HotListPresenter below. The constructor order matters: bindListeners uses the holders that
 * initViews creates, and the listeners are in place before initAdapter starts the web load and
 * hands fromPage to the presenter. Presenter results reach videoList through appendVideos. The web
 * view is added as a header when ready and removed on error. The public methods pass player state,
 * such as video info, progress, play URL, pause, resume, activity results and teardown, on to the
 * three holders.
 */
package com.bokecc.dance.player.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.BigCoverAdapter;
import com.bokecc.dance.player.contract.DanceWebCallback;
import com.bokecc.dance.player.contract.PlayerInfoView;
import com.bokecc.dance.player.holders.HotListPresenter;
import com.bokecc.dance.player.holders.PlayerInfoHolder;
import com.bokecc.dance.player.holders.SimilarVideoWebHolder;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;

public class PlayerListController {

    private final String tag = getClass().getSimpleName();

    /**
     * Backs the adapter. appendVideos only adds to it, and nothing here clears or replaces it.
     */
    private ArrayList<Videoinfo> videoList = new ArrayList<>();
    private BigCoverAdapter dataAdapter;
    private ListView listView;

    private PlayerInfoView infoHolder;
    private DanceWebCallback webHolder;
    private HotListPresenter moreHolder;

    private TextView loadingText;
    private ProgressBar loadingProgress;
    private View loadMoreView;

    private String fromPage;
    private Videoinfo currentInfo;
    private Activity activity;
    /**
     * Null until the web holder reports ready. Kept so removeWebHeader removes the same view that
     * was added.
     */
    private WebView webView;

    /**
     * Set by appendVideos: true after a non-empty batch, false after an empty or null one.
     */
    private boolean hasMore = false;
    private boolean isLoading = false;

    public PlayerListController(Activity activity, ListView listView, String fromPage) {
        this.activity = activity;
        this.listView = listView;
        this.fromPage = fromPage;

        initViews();
        bindListeners();
        initAdapter();
    }

    public void setHandler(Handler handler) {
        if (infoHolder != null) {
            infoHolder.setHandler(handler);
        }
    }

    private void initViews() {
        infoHolder = new PlayerInfoHolder(activity);
        webHolder = new SimilarVideoWebHolder(activity);
        moreHolder = new HotListPresenter(activity);

        initLoadMore();
        // Added before any web header, so the info view stays first in the list.
        listView.addHeaderView(infoHolder.getView());
    }

    private void bindListeners() {
        webHolder.setWebViewReadyListener(new DanceWebCallback.WebViewReadyListener() {
            @Override
            public void onWebViewReady(WebView view) {
                addWebHeader(view);
            }
        });
        webHolder.setWebViewEventListener(new DanceWebCallback.WebViewEventListener() {
            @Override
            public void onWebViewError(WebView view) {
                removeWebHeader();
            }

            @Override
            public void onWebViewFinished(WebView view) {

            }
        });
        moreHolder.setListener(new HotListPresenter.HotListCallback() {
            @Override
            public void onHotListLoaded(List<Videoinfo> list) {
                appendVideos(list);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onListScroll(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void onListScroll(int scrollState) {
        if (listView.getLastVisiblePosition() >= listView.getCount() - 3) {

        }
    }

    private void removeWebHeader() {
        if (listView != null && webView != null) {
            listView.removeHeaderView(webView);
        }
    }

    /**
     * A null view is ignored. Otherwise it is stored and then added after the existing headers.
     */
    private void addWebHeader(WebView webView) {
        if (webView != null) {
            this.webView = webView;
            listView.addHeaderView(webView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * A batch of 10 sets hasMore and adds 10 rows. An empty or null batch clears hasMore and adds
     * nothing, but the adapter is still notified.
     */
    private void appendVideos(List<Videoinfo> list) {
        if (list != null && list.size() > 0) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        if (list != null) {
            videoList.addAll(list);
        }
        dataAdapter.notifyDataSetChanged();
    }

    private void initLoadMore() {
        loadMoreView = View.inflate(activity, R.layout.com_loadmore, null);
        loadingText = (TextView) loadMoreView.findViewById(R.id.tvLoadingMore);
        loadingProgress = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
        loadMoreView.setVisibility(View.GONE);
    }

    private void initAdapter() {
        if (webHolder != null) {
            // The same fromPage string goes to the web holder as its URL and to the presenter as
            // its keyword.
            webHolder.loadUrl(fromPage);
        }
        if (moreHolder != null) {
            moreHolder.setKeyword(fromPage);
        }
        dataAdapter = new BigCoverAdapter(videoList, activity);
        listView.setAdapter(dataAdapter);
        dataAdapter.setOnItemClickListener(new BigCoverAdapter.OnVideoClickListener() {

            @Override
            public void onVideoClick(Videoinfo video, int pos) {
                // The adapter position is passed as text along with fixed source labels.
                ActivityNavigator.playVideoWithSource(activity, video, "播放页", "相关推荐", "1", "" + pos);
            }
        });
    }

    public void setVideoInfo(Videoinfo videoInfo) {
        this.currentInfo = videoInfo;
        if (infoHolder != null) {
            infoHolder.setVideoInfo(videoInfo);
        }
        if (webHolder != null) {
            webHolder.loadVideo(videoInfo);
        }
    }

    /**
     * Re-sends the last video given to setVideoInfo, which is null before the first call.
     */
    public void refreshInfo() {
        if (infoHolder != null) {
            infoHolder.setVideoInfo(currentInfo);
        }
    }

    public void resume() {
        if (infoHolder != null) {
            infoHolder.onHide();
        }
    }

    public void setProgress(int progress) {
        if (infoHolder != null) {
            infoHolder.onPositionChanged(progress);
        }
    }

    public void pause() {
        if (infoHolder != null) {
            infoHolder.startPulse();
        }
    }

    public void setPlayUrl(PlayUrl playUrl) {
        if (infoHolder != null) {
            infoHolder.setPlayUrl(playUrl);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (infoHolder != null) {
            infoHolder.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        // The three holders are created in the constructor and never reassigned, so no null checks
        // are made here.
        infoHolder.stopPlayback();
        webHolder.release();
        moreHolder.clear();
    }
}
