/*
 * Shows a fixed, unpaged list of videos handed in through the host activity's intent, under a
 * header titled with the intent's keyword. The extras are read before the base view is built, so
 * the keyword, list and start position are set beforehand. Page requests make no network call:
 * requestPage ends loading and refresh itself and feeds the whole list in as a single page. Each
 * refreshList turns on exposure tracking for the adapter under the page name "舞单".
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcEnv;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.Videoinfo;
import com.ixdatia.liblog.exposure.ExposureTracker;
import com.ixdatia.liblog.exposure.TrackableAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class WudanFragment extends BaseDanceFragment {

    private View headerView;
    private TextView titleView;
    private String keyword;
    private ArrayList<Videoinfo> videoList = new ArrayList<>();
    private int startPosition;


    public static WudanFragment newInstance() {
        WudanFragment fragment = new WudanFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Must run before super.createView so that the header and the list can use the extras.
        readIntentExtras();

        return super.createView(inflater, container);
    }

    /**
     * 创建列表头部
     */
    @Override
    protected View createHeaderView() {
        headerView = LayoutInflater.from(getHostContext()).inflate(R.layout.wudan_header_view, null);

        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        // With no keyword extra, the header keeps the title from its layout.
        if (!TextUtils.isEmpty(keyword)){
            titleView.setText(keyword);
        }
        return headerView;
    }

    private void readIntentExtras() {
        keyword = getActivity().getIntent().getStringExtra("keyword");
        // Replaces the field's initial empty list with the intent's list; the cast assumes the
        // extra is an ArrayList of Videoinfo.
        videoList = (ArrayList<Videoinfo>) getActivity().getIntent().getSerializableExtra("videos");
        startPosition = getActivity().getIntent().getIntExtra("position", 0);
    }

    @Override
    protected Call<BaseModel<List<Videoinfo>>> requestPage(int page, String tag) {
        // Clears the loading and more-pages flags and stops the refresh spinner before handing
        // over local data; the null return means no request is sent.
        isLoading = false;
        hasMore = false;
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
        loadVideos(null);

        return null;
    }

    @Override
    public void loadVideos(Videoinfo.VideoinfoRequestData videoData) {
        // 不分页, 直接把页面传入的视频列表作为唯一一页数据
        Videoinfo.VideoinfoRequestData requestData = new Videoinfo.VideoinfoRequestData();
        requestData.datas = new ArrayList<>();
        requestData.pagesize = 30;
        requestData.endid = "0";
        requestData.msg = "";
        requestData.datas.addAll(videoList);

        super.loadVideos(requestData);

        // Only a start position above 1 scrolls; zeroing it makes this a one-time jump, so with
        // position 5 the first load scrolls and later loads stay put.
        if (startPosition > 1) {
            scrollToPosition(startPosition);
            startPosition = 0;
        }
    }

    @Override
    public void refreshList() {
        super.refreshList();
        // Builds and attaches a new tracker on every refresh.
        adapter.setExposureEnabled(true);
        setupTracker(recyclerView, adapter);
    }

    private void setupTracker(RecyclerView rv, TrackableAdapter headerAndFooterWrapper) {
        exposureTracker = new ExposureTracker("", "舞单", "");
        exposureTracker.attach(rv, headerAndFooterWrapper);
        exposureTracker.setCommonParams(RpcEnv.getCommonParams());
        pageName = "舞单";
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
