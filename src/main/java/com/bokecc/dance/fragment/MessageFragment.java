package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.ActiveAdapter;
import com.bokecc.dance.app.AppConfig;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.requests.ExposureRequest;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.DanceFeedback;
import com.ixdatia.datasdk.model.Message;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MessageFragment extends BaseFragment {

    private TextView backView;
    private TextView titleView;
    private LinearLayout commentLayout;
    private LinearLayout praiseLayout;
    private LinearLayout fansLayout;
    private LinearLayout feedLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout teamLayout;
    private LinearLayout videoPraiseLayout;
    private RelativeLayout noActiveLayout;
    public TextView commentNew;
    public TextView fansNew;
    public TextView praiseNew;
    public TextView feedNew;
    public TextView videoPraiseNew;
    public TextView feedbackNew;
    public View feedbackLine;
    public TextView teamNew;
    private RecyclerView recyclerView;

    private LinearLayout loginLayout;
    private LinearLayout noLoginLayout;
    private TextView toLoginView;
    private ActiveAdapter activeAdapter;
    private SmartPullableLayout pullLayout;

    private String TAG = MessageFragment.class.getName();
    private ArrayList<ActiveModel> activeModels = new ArrayList<>();
    private boolean isFeedbackLoading = false;
    private boolean noMoreData = false;
    private int pageIndex = 1;
    private boolean isActiveLoading = false;
    private boolean footerAdded = false;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static MessageFragment newInstance() {
        return new MessageFragment();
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
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initViews(view);
        loadData();
        return view;
    }

    protected void loadData() {
        // 加载消息接口数据
        if (AccountManager.isLogin()) {
            EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_XB_HOME_MESSAGE", "1");
            refreshData();
        } else {
            EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_XB_HOME_MESSAGE", "2");
            if (feedbackNew != null) {
                feedbackNew.setVisibility(View.GONE);
            }
            try {
                updateNewCount(0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            hideCounts();
        }
    }

    @Override
    protected void initData() {

    }

    private void initViews(View view) {
        backView = (TextView) view.findViewById(com.evdaro.dance.R.id.tv_back);
        titleView = (TextView) view.findViewById(com.ixdatia.libijk.R.id.title);
        titleView.setText(R.string.home_msg);
        titleView.setVisibility(View.VISIBLE);

        loginLayout = (LinearLayout) view.findViewById(R.id.ll_login);
        noLoginLayout = (LinearLayout) view.findViewById(R.id.ll_nologin);
        toLoginView = (TextView) view.findViewById(R.id.tv_tologin);

        pullLayout = (SmartPullableLayout)view.findViewById(R.id.srl_container);
        pullLayout.setPullUpEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        activeAdapter = new ActiveAdapter(getActivity(), activeModels);
        recyclerView.setAdapter(activeAdapter);
        activeAdapter.setOnItemClickListener(new ActiveAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ActiveModel active) {
                Log.d(TAG, "onItemClick: ----- position = " + position + "   ActiveModel = " + active.getTitle());
            }
        });
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (!isActiveLoading) {
                    Log.d(TAG, "loading old data");
                    if (!noMoreData) {
                        loadActives();
                    }
                }
            }

            @Override
            public void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {
                super.onVisibleRangeChanged(firstVisibleItem, lastVisibleItem);
                LogUtils.debug(TAG, "start :"+firstVisibleItem+"  end :"+lastVisibleItem);
                // shift adapter positions past the header row
                reportExposure(firstVisibleItem - 1, lastVisibleItem - 1);
            }
        });
        pullLayout.setOnPullListener(new SmartPullableLayout.c() {
            @Override
            public void a() {
                pageIndex = 1;
                activeModels.clear();
                activeAdapter.notifyDataSetChanged();
                noMoreData = false;
                noActiveLayout.setVisibility(View.GONE);
                refreshData();
            }

            @Override
            public void b() {

            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        initHeader();
    }

    private void reportExposure(int startPosition, int endPosition) {
        try {
            StringBuffer trackBuffer = new StringBuffer();
            StringBuffer typeBuffer = new StringBuffer();
            if (null != activeModels && activeModels.size() > startPosition) {
                for (int i = startPosition; i <= endPosition && i < activeModels.size(); i++) {
                    int temIndex = i;
                    if (temIndex >= 0) {
                        ActiveModel activeModel = activeModels.get(temIndex);
                        if (!"1".equals(activeModel.getType())) {
                            if (TextUtils.isEmpty(trackBuffer)) {
                                trackBuffer.append(activeModel.getId());
                            } else {
                                trackBuffer.append(",").append(activeModel.getId());
                            }
                            if (TextUtils.isEmpty(typeBuffer)) {
                                typeBuffer.append(activeModel.getType());
                            } else {
                                typeBuffer.append(",").append(activeModel.getType());
                            }
                        }
                    }
                }
            }
            TaskExecutor.execute(new ExposureRequest(trackBuffer.toString(), "8", typeBuffer.toString()), new String[]{""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_header, null);
        activeAdapter.addHeaderView(headerView);

        commentNew = (TextView) headerView.findViewById(R.id.tv_comment_new);
        praiseNew = (TextView) headerView.findViewById(R.id.tv_zan_new);
        fansNew = (TextView) headerView.findViewById(R.id.tv_fans_new);
        feedNew = (TextView) headerView.findViewById(R.id.tv_feed_new);
        videoPraiseNew = (TextView) headerView.findViewById(R.id.tv_video_zan_new);
        feedbackNew = (TextView) headerView.findViewById(R.id.tv_dance_feedback_new);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.layout_comment);
        praiseLayout = (LinearLayout) headerView.findViewById(R.id.layout_my_zan);
        feedLayout = (LinearLayout) headerView.findViewById(R.id.layout_my_feed);
        fansLayout = (LinearLayout) headerView.findViewById(R.id.layout_my_fans);
        feedbackLayout = (LinearLayout) headerView.findViewById(R.id.layout_my_Dances_feedfack);
        videoPraiseLayout = (LinearLayout) headerView.findViewById(R.id.layout_video_zan);
        videoPraiseLayout.setVisibility(View.VISIBLE);
        teamLayout = (LinearLayout) headerView.findViewById(R.id.layout_my_team);
        teamNew = (TextView) headerView.findViewById(R.id.tv_team_new);
        feedbackLine = headerView.findViewById(R.id.dance_feedback_line);
        noActiveLayout = (RelativeLayout) headerView.findViewById(R.id.layout_noactive);
        if (AccountManager.isLogin()) {
            showLoggedIn();
        } else {
            showNoLogin();
        }

        toLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_A_MESSAGE_LOGIN");
                IntentUtils.startLogin(getHostActivity());
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                EventUtils.onEvent(getActivity().getApplicationContext(), "EVENT_MESSAGE_COMMENT_FOUR_FIVE");

                if (!AccountManager.isLogin()) {
                    IntentUtils.startLogin(getActivity());
                    return;
                }
                if(commentNew.getVisibility() == View.VISIBLE) {
                    commentNew.setVisibility(View.GONE);
                    if (commentNew.getTag() != null) {
                        int count = (int) commentNew.getTag();
                        updateNewCount(count);
                    }
                }
                IntentUtils.startMessageList(getActivity(), 0);
            }
        });

        praiseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EventUtils.onEvent(getActivity().getApplicationContext(), "EVENT_MESSAGE_ZAN_FOUR_FIVE");


                if (!AccountManager.isLogin()) {
                    IntentUtils.startLogin(getActivity());
                    return;
                }
                if(praiseNew.getVisibility() == View.VISIBLE) {
                    praiseNew.setVisibility(View.GONE);
                    if (praiseNew.getTag() != null) {
                        int count = (int) praiseNew.getTag();
                        updateNewCount(count);
                    }
                }
                IntentUtils.startMessageList(getActivity(), 1);
            }
        });

        feedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                EventUtils.onEvent(getActivity().getApplicationContext(), "EVENT_MESSAGE_TANGXIAODOU_FOUR_FIVE");

                if (!AccountManager.isLogin()) {
                    IntentUtils.startLogin(getActivity());
                    return;
                }
                if(feedNew.getVisibility() == View.VISIBLE) {
                    feedNew.setVisibility(View.GONE);
                    if (feedNew.getTag() != null) {
                        int count = (int) feedNew.getTag();
                        updateNewCount(count);
                    }
                }
                IntentUtils.startFeedList(getActivity());
            }
        });
        fansLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                EventUtils.onEvent(getActivity().getApplicationContext(), "EVENT_MESSAGE_FANS_FOUR_FIVE");

                if (!AccountManager.isLogin()) {
                    IntentUtils.startLogin(getActivity());
                    return;
                }
                if(fansNew.getVisibility() == View.VISIBLE) {
                    fansNew.setVisibility(View.GONE);
                    if (fansNew.getTag() != null) {
                        int count = (int) fansNew.getTag();
                        updateNewCount(count);
                    }
                }
                IntentUtils.startFollowList(getActivity(), true, AccountManager.getUserId());
            }
        });

        videoPraiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLogin()) {
                    IntentUtils.startLogin(getActivity());
                    return;
                }
                if(videoPraiseNew.getVisibility() == View.VISIBLE) {
                    videoPraiseNew.setVisibility(View.GONE);
                    if (videoPraiseNew.getTag() != null) {
                        int count = (int) videoPraiseNew.getTag();
                        updateNewCount(count);
                    }
                }
                IntentUtils.startMessageList(getActivity(), 2);
            }
        });

        teamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLogin()) {
                    IntentUtils.startLogin(getActivity());
                    return;
                }
                if(teamNew.getVisibility() == View.VISIBLE) {
                    teamNew.setVisibility(View.GONE);
                    if (teamNew.getTag() != null) {
                        int count = (int) teamNew.getTag();
                        updateNewCount(count);
                    }
                }
                AppConfig.teamUpdate = false;
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                feedbackNew.setVisibility(View.GONE);
                IntentUtils.startDanceFeedback(getActivity());
            }
        });
    }

    public void showNoLogin() {
        loginLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.VISIBLE);
    }

    public void showLoggedIn() {
        loginLayout.setVisibility(View.VISIBLE);
        noLoginLayout.setVisibility(View.GONE);
    }

    private void updateNewCount(int count) {
        int msgCount = PrefUtils.getMessageCount(getActivity());

        TextView newTv = (TextView) getActivity().findViewById(R.id.tv_new);
        if(newTv != null) {
            if(msgCount == 0) {
                newTv.setVisibility(View.GONE);
            }else {
                if (count != 0) {

                    int message = msgCount - count;

                    if (message <= 0) {
                        newTv.setVisibility(View.GONE);
                    } else {
                        if (message > 99) {
                            newTv.setVisibility(View.VISIBLE);
                            newTv.setText("99");
                        } else {
                            newTv.setText("" + message);
                        }
                    }                }
            }
        }
    }

    public void refreshFeedback(){
        try {
            if(! isFeedbackLoading) {
                if(AccountManager.isLogin())
                    requestDanceFeedback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshData(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestMessages();
                refreshFeedback();
                loadActives();
            }
        }, 200);
    }

    private void requestDanceFeedback() {
        if (isFeedbackLoading) {
            return;
        }
        isFeedbackLoading = true;
        RpcClient2.getInstance().request(this, RpcClient2.getApiService().danceFeedback(), new RpcCallback<DanceFeedback>() {
            @Override
            public void onSuccess(DanceFeedback danceFeedback, RpcResponse.RequestInfo requestInfo) throws Exception {
                isFeedbackLoading = false;
                if (danceFeedback != null && danceFeedback.is_show.equals("1")) {
                    feedbackLayout.setVisibility(View.VISIBLE);
                    feedbackLine.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(danceFeedback.num)) {
                        int i = Integer.valueOf(danceFeedback.num);
                        if (i != 0){
                            feedbackNew.setVisibility(View.VISIBLE);
                            if (i < 99) {
                                feedbackNew.setText(danceFeedback.num);
                            } else {
                                feedbackNew.setText(99 + "+");
                            }
                        } else {
                            feedbackNew.setVisibility(View.GONE);
                        }
                    }
                }
            }
            @Override
            public void onFailure(String s, int i) throws Exception {
                isFeedbackLoading = false;
            }
        });
    }

    private void requestMessages() {
        if (AccountManager.isLogin()) {
            requestMessageCounts();
        }
    }

    private void requestMessageCounts() {
        RpcClient2.getInstance().request(this, RpcClient2.getApiService().getMessages(), new RpcCallback<Message>() {
            @Override
            public void onSuccess(Message message, RpcResponse.RequestInfo requestInfo) throws Exception {
                if (message != null) {
                    if (message.txdfeed > 0) {
                        feedNew.setVisibility(View.VISIBLE);
                        if (message.txdfeed > 99) {
                            feedNew.setText(99 + "+");
                        } else {
                            feedNew.setText(message.txdfeed + "");
                        }
                        feedNew.setTag(message.txdfeed);
                    } else {
                        feedNew.setVisibility(View.GONE);
                    }
                    if (message.comment > 0) {
                        commentNew.setVisibility(View.VISIBLE);
                        if (message.comment > 99) {
                            commentNew.setText(99 + "+");
                        } else {
                            commentNew.setText(message.comment + "");
                        }
                        commentNew.setTag(message.comment);
                    } else {
                        commentNew.setVisibility(View.GONE);
                    }
                    if (message.fans > 0) {
                        fansNew.setVisibility(View.VISIBLE);
                        if (message.fans > 99) {
                            fansNew.setText(99 + "+");
                        } else {
                            fansNew.setText(message.fans + "");
                        }
                        fansNew.setTag(message.fans);
                    } else {
                        fansNew.setVisibility(View.GONE);
                    }
                    if (message.praise > 0) {
                        praiseNew.setVisibility(View.VISIBLE);
                        if (message.praise > 99) {
                            praiseNew.setText(99 + "+");
                        } else {

                            praiseNew.setText(message.praise + "");
                        }
                        praiseNew.setTag(message.praise);
                    } else {
                        praiseNew.setVisibility(View.GONE);
                    }
                    if (message.goods > 0) {
                        videoPraiseNew.setVisibility(View.VISIBLE);
                        if (message.goods > 99) {
                            videoPraiseNew.setText(99 + "+");
                        } else {
                            videoPraiseNew.setText(message.goods + "");
                        }
                        videoPraiseNew.setTag(message.goods);
                    } else {
                        videoPraiseNew.setText("0");
                        videoPraiseNew.setVisibility(View.GONE);
                    }
                    if (message.team > 0) {
                        teamNew.setVisibility(View.VISIBLE);
                        if (message.team > 99) {
                            teamNew.setText(99 + "+");
                        } else {
                            teamNew.setText(message.team + "");
                        }
                        teamNew.setTag(message.team);
                    } else {
                        teamNew.setText("0");
                        teamNew.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(String s, int i) throws Exception {
            }
        });
    }

    private void loadActives() {
        // 加载消息动态数据
        if(AccountManager.isLogin()) {
            isActiveLoading = true;
            ApiClient.getInstance(RpcClient.getApiHost()).getBasicService().getActives(pageIndex).enqueue(new ApiCallback<List<ActiveModel>>() {
                @Override
                public void onSuccess(Call<BaseModel<List<ActiveModel>>> call, BaseModel<List<ActiveModel>> response) {
                    if (response != null && response.getDatas() != null && response.getDatas().size() > 0) {
                        activeModels.addAll(response.getDatas());
                        noMoreData = response.getDatas().size() < response.getPagesize();
                        pageIndex++;
                        if (!footerAdded && noMoreData && getActivity() != null && !getActivity().isFinishing()) {
                            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_footer, null);
                            activeAdapter.addFooterView(footerView);
                            footerAdded = true;
                        }
                        activeAdapter.notifyDataSetChanged();
                        noActiveLayout.setVisibility(View.GONE);
                    } else {
                        if (pageIndex == 1) {
                            noActiveLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    isActiveLoading = false;
                    pullLayout.b();
                }

                @Override
                public void onFailure(Call<BaseModel<List<ActiveModel>>> call, Throwable t) {
                    isActiveLoading = false;
                    if (activeModels.size() == 0) {
                        noActiveLayout.setVisibility(View.VISIBLE);
                    } else {
                        noActiveLayout.setVisibility(View.GONE);
                    }
                    pullLayout.b();
                }
            });
        }
    }

    private void hideCounts() {
        try {
            feedNew.setVisibility(View.GONE);
            commentNew.setVisibility(View.GONE);
            fansNew.setVisibility(View.GONE);
            praiseNew.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
