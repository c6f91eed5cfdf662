/*
 * Weekly ranking list built on BaseDanceFragment: it supplies a header layout, a per-page request
 * and a rank label for each item that is cached.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class WeekTopFragment extends BaseDanceFragment {

    /**
     * Creates a new fragment with an empty argument bundle; it loads nothing itself.
     */
    public static WeekTopFragment loadCacheData() {
        WeekTopFragment fragment = new WeekTopFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
    @Override
    protected View createHeaderView() {
        return LayoutInflater.from(getHostActivity()).inflate(R.layout.week_top_header_view,null);
    }
    /**
     * Only the page number is sent, as a string; lastId is not used.
     */
    @Override protected Call<BaseModel<List<Videoinfo>>> requestPage(int  page,String lastId) {
        return ApiManager.getBasicService2().getWeekTop(page+"");
    }
    @Override
    protected void onDataCached(ArrayList<Videoinfo> list, int page, String lastId) {
        for (Videoinfo videoinfo : list) {
            // An item with position 3 gets the title "第3名".
            videoinfo.sorttitle = "第" + videoinfo.position + "名";
        }
    }
}
