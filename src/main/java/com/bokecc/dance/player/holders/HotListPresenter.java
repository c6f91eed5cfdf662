/*
 * Requests the hot list for a keyword and passes the loaded videos to a registered callback.
 * Setting a keyword stores it and sends the request at once through the shared ApiManager. The
 * response comes back through a ResultListener whose success path calls the HotListCallback, so
 * setListener has to be called before setKeyword, or at least before the reply arrives.
 */
package com.bokecc.dance.player.holders;

import android.app.Activity;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.List;

public class HotListPresenter {
    private Activity activity;
    private String keyword;
    private HotListCallback listener;

    public HotListPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        loadHotList(keyword);
    }

    private void loadHotList(String keyword) {
        ResultListener<List<Videoinfo>> resultListener = new ResultListener<List<Videoinfo>>() {
            @Override
            public void onSuccess(List<Videoinfo> model, PageCallback.PageInfo pageInfo) throws Exception {
                listener.onHotListLoaded(model);
            }

            @Override
            public void onError(String message, int code) throws Exception {

            }
        };
        ApiManager.getInstance().request(ApiManager.getBasicService2().getHotList(keyword),
                resultListener);
    }

    public void setListener(HotListCallback listener) {
        this.listener = listener;
    }

    public void clear() {

    }

    public interface HotListCallback {
        void onHotListLoaded(List<Videoinfo> hotList);
    }
}
