/*
 * Shows recommended accounts after registration, all pre-selected, and lets the user follow the
 * selected ones in one request. loadRecommendations fills recommendList from the API and marks
 * every entry checked. The adapter renders from that same list and flips an entry's checked flag
 * when its icon is tapped. The follow-all button joins the checked user ids with commas and calls
 * followUsers, which on success closes this screen and the login screen through closeClick. Back
 * is disabled, so the user leaves through the exit button or a successful follow.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class RegisterRecommendActivity extends BaseActivity {
    @BindView(R.id.tv_follow_all)
    TextView tv_follow_all;
    @BindView(R.id.tv_exit)
    TextView tv_exit;
    private PullToRefreshListView listView;
    private CommonAdapter<RecommendFollowModel> adapter;
    String logTag = "RegisterRecommend";
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * always reads the same list object.
     */
    private ArrayList<RecommendFollowModel> recommendList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_recommend);
        ButterKnife.bind(this);
        setListeners();
        initListView();
        loadRecommendations();
        EventUtils.onEvent(this, "EVENT_REGISTER_RECOMMEND_SHOW");
    }
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
    private void setListeners(){
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(RegisterRecommendActivity.this, "EVENT_REGISTER_RECOMMEND_CLOSE");
                RegisterRecommendActivity.this.closeClick();
            }
        });

        tv_follow_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma-separated list of the checked entries' ids. For example, checked
                // ids 12 and 34 give "12,34,", and the trailing comma is then trimmed to "12,34".
                StringBuilder userid = new StringBuilder();//使用字符串拼接方法
                Set<String> type = new HashSet<String>();
                for(RecommendFollowModel vo : recommendList){
                    if(vo.isUiChecked()){
                        userid.append(vo.getUserid()).append(",");
                    }
                    type.add(vo.getType());
                }

                String follows = userid.toString();
                if (follows.endsWith(","))
                    follows = follows.substring(0, follows.length() - 1);   // 最后一个“，”干掉

                // With nothing checked the string is empty, so no follow request is sent.
                if(follows.length() == 0) {
                    ToastUtils.getInstance().showToast(mActivity, "至少选择一个要关注的好友");
                    return;
                }

                // Following requires a logged-in account; otherwise the user is sent to the login
                // screen instead.
                if (AccountManager.isLogin()) {
                    followUsers(follows);
                } else {   // 未登录
                    ToastUtils.getInstance().showToast(mActivity, "请先登录，才可以关注TA哦");
                    IntentUtils.startLogin((Context) mActivity);    // 跳转到登录界面
                }

            }
        });
    }
    /**
     * Finishes the login screen if a static reference to one is set, then finishes this screen.
     */
    public void closeClick() {
        // 同时关闭登录页面
        if (null != LoginActivity.mLogActivity)
            LoginActivity.mLogActivity.finish();
        finish();
    }
    // region initListView
    private void initListView () {
        listView = (PullToRefreshListView) this.findViewById(R.id.listView_follow);

        // Pull-to-refresh is turned off; the list is loaded once, from onCreate.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        adapter =new CommonAdapter<RecommendFollowModel>(mActivity, R.layout.item_recommend_attention, recommendList) {
            @Override
            protected void convert(ViewHolder helper, final RecommendFollowModel item, int position) {
                // vo is the entry at this position in recommendList, so the click listener below
                // flips the flag on the same object that follow-all later reads.
                final RecommendFollowModel vo = recommendList.get(position);

                helper.getView(R.id.line_bottom).setVisibility(View.GONE);

                final ImageView statusImage = (ImageView)helper.getView(R.id.iv_check);
                if(vo.isUiChecked()) {
                    statusImage.setImageResource(R.drawable.icon_xuanzhong) ;
                } else {
                    statusImage.setImageResource(R.drawable.icon_weixuanzhong) ;
                }


                helper.setText(R.id.tvName, ImageUrlUtils.formatTitle(item.getTitle()));
                helper.setText(R.id.tv_follow_des, item.getContent());
                final CircleImageView head = (CircleImageView) helper.getView(com.evdaro.dance.R.id.avatar);
                if (!TextUtils.isEmpty(item.getAvatar())) {
                    // Avatars load at 200x200; an entry with an empty avatar gets the default
                    // round head instead.
                    ImageLoader.loadImageWithSize(ImageUrlUtils.getImageUrl(item.getAvatar()), head, 200, 200);
                } else
                    head.setImageResource(R.drawable.default_round_head);

                // Tapping the icon flips the entry's checked flag and redraws the whole list, so
                // convert shows the matching selected or unselected icon on the next bind.
                statusImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(vo.isUiChecked()){
                            vo.setUiChecked(false);
                        }else{
                            vo.setUiChecked(true);
                        }

                        adapter.notifyDataSetChanged();

                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }
    // endregion

    // region loadItems
    private void loadRecommendations() {
              // api
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getRegiterAttentionRecommend().enqueue(
                new ApiCallback<List<RecommendFollowModel>>() {
                    @Override
                    public void onSuccess(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> model) {
                        if (listView != null)
                            listView.onRefreshComplete();
                        // A missing or empty result leaves the current entries untouched.
                        // Otherwise every new entry starts checked, so follow-all sends all of
                        // them unless the user unticks some.
                        if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                            Log.d(logTag, "http loadRecommendsApi get");

                                recommendList.clear();
                                for(RecommendFollowModel vo : model.getDatas()){
                                    vo.setUiChecked(true);
                                    recommendList.add(vo);
                                }


                            adapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
                        if (listView != null)
                            listView.onRefreshComplete();
                    }
                }
        );
    }
    // endregion
    /*
    * 关注选中的用户
    * **/
    private void followUsers(String userIds){
        // Sends all ids as one comma-joined string with an empty second argument. Success shows a
        // toast, logs the event and closes this screen and the login screen. onError shows the
        // message, and onFailure does nothing.
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().follow_user(userIds, "").enqueue(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Call<BaseModel<Object>> call, BaseModel<Object> baseModel) {
                ToastUtils.getInstance().showToast(RegisterRecommendActivity.this, "关注成功！");
                EventUtils.onEvent(RegisterRecommendActivity.this, "EVENT_REGISTER_RECOMMEND_ACTION");
                closeClick();
            }
            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
            }

            @Override
            public void onError(String msg){
                super.onError(msg);
                ToastUtils.getInstance().showToast(mActivity, msg);
            }
        });
    }

}
