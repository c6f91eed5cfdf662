/*
 * Supplies the paging list behaviour from BaseDanceFragment with a header view, a request for new
 * videos, and an adapter that also shows creation times. The base class calls requestPage with a
 * page number and endid and shows the result below the inflated header.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.List;

import retrofit2.Call;

public class NewFragment extends BaseDanceFragment {
    private View mHeaderView;

    public static NewFragment newInstance() {
        NewFragment fragment = new NewFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected View createHeaderView() {
        mHeaderView = LayoutInflater.from(getHostActivity()).inflate(R.layout.new_header_view, null);
        return mHeaderView;
    }

    @Override
    protected Call<BaseModel<List<Videoinfo>>> requestPage(int page, String endid) {
        // The page number is sent as a string, for example page 2 becomes "2", together with the
        // endid cursor.
        return ApiManager.getBasicService2().getDarenNewVideo(page + "", endid);
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        // Runs after the base setup, because the adapter must exist first.
        adapter.setShowCreateTime(true);
    }

}
