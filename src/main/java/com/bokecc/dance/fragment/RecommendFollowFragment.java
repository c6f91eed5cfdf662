/*
 * Shows a paged list of recommended users to follow, with pull-to-refresh, load-more on scroll and
 * a follow button on each row. onCreateView builds the list and adapter, sets up the title bar and
 * a header with contacts and nearby entries, starts the first page load and registers a receiver
 * for follow changes. onRefresh and the scroll listener both feed loadRecommendList. They share
 * page, loading, hasMore and requestSerial, so only one request runs at a time and replies from
 * before a refresh are dropped. A tapped row is stored in currentModel, and the follow flow and
 * broadcasts from other screens update that row.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.requests.FollowTask;
import com.bokecc.dance.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RecommendFollowFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private ImageView backIcon, finishIcon;
    private TextView titleText, backText, finishText;
    /**
     * Backing list for the adapter: onRefresh clears it and each successful page reply appends to
     * it, so it holds pages 1 to page in request order.
     */
    private ArrayList<RecommendFollowModel> dataList = new ArrayList<RecommendFollowModel>();
    private PullToRefreshListView listView;
    private CommonAdapter<RecommendFollowModel> adapter;
    private View emptyView;
    private LayoutInflater layoutInflater;
    /**
     * Set false once a reply is empty or shorter than its declared page size; the scroll listener
     * then stops asking for pages until onRefresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * 1-based number of the latest requested page; the scroll listener raises it before a request,
     * and it is lowered again when that request is refused or fails.
     */
    private int page = 1;
    /**
     * True while a list request is pending; loadRecommendList starts no second request while it is
     * set.
     */
    private boolean loading = false;
    /**
     * Generation counter: each request captures its value, and onRefresh raises it when a later
     * page may be pending, so replies to the old generation are ignored.
     */
    private int requestSerial = 0;
    private FollowBroadcastReceiver followReceiver;
    /**
     * Row the user last tapped; the follow task callback, the unfollow dialog and the broadcast
     * listener all act on this object rather than on a list position.
     */
    private RecommendFollowModel currentModel;
    /**
     * Built anew on each follow tap after login; showUnfollowDialog reuses it, so it must exist
     * before the dialog is shown.
     */
    private FollowTask followAction;
    private final static String logTag = RecommendFollowFragment.class.getSimpleName();

    @Override
    protected void loadData() {
        // Takes the same path as a user pull: the list is emptied and page 1 is requested.
        onRefresh(listView);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so bindViews can inflate the header; onCreateView later replaces it with the
        // inflater it receives.
        this.layoutInflater = activity.getLayoutInflater();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recommend_follow, container, false);
        // Must run before bindViews, which reads listView to add the header and replaces the
        // DISABLED mode set in initListView with PULL_FROM_START.
        initListView(v, inflater);
        bindViews(v);
        this.layoutInflater = inflater;
        loadData();
        // loadData has already set loading with page still 1, so this call clears dataList again
        // and loadRecommendList returns without a second request; the first page then fills the
        // cleared list.
        onRefresh(listView);
        // Registration happens at most once per fragment instance, even if the view is created
        // again.
        registerFollowReceiver();
        return v;
    }

    private void bindViews(View v) {
        backText = (TextView) v.findViewById(com.evdaro.dance.R.id.tv_back);
        backIcon = (ImageView) v.findViewById(com.evdaro.dance.R.id.ivback);
        titleText = (TextView) v.findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView) v.findViewById(com.evdaro.dance.R.id.tvfinish);
        finishIcon = (ImageView) v.findViewById(com.evdaro.dance.R.id.ivfinish);

        backIcon.setVisibility(View.VISIBLE);
        finishIcon.setVisibility(View.GONE);

        titleText.setText(R.string.recommend_follow);

        // Added to the inner ListView, so it scrolls with the rows and is counted by getCount in
        // the scroll listener.
        View header = layoutInflater.inflate(R.layout.layout_header_recomend_attention, null);
        header.findViewById(R.id.rl_item_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                IntentUtils.startContactsActivity(getActivity());
            }
        });
        header.findViewById(R.id.rl_item_nearly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startNearbyActivity(getActivity());
            }
        });
        ListView divListView = listView.getRefreshableView();
        divListView.addHeaderView(header);
        // Pull-down refresh is enabled here; this listener is the same one initListView already
        // set.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getHostActivity().finish();
            }
        });
        finishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActivityNavigator.openMainFromScheme(getHostActivity(), false);
            }
        });
        // The text variants keep their space but are not drawn, while only the back icon is shown
        // and finishIcon stays gone.
        backText.setVisibility(View.INVISIBLE);
        finishText.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Nothing happens while detached, since both the network check and the toast need the
        // activity.
        if (getActivity() != null) {
            if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                // The list is emptied before the request. The adapter is notified at once, so the
                // old rows disappear straight away.
                dataList.clear();
                adapter.notifyDataSetChanged();
                // With page 3 pending, raising requestSerial makes that reply return early, and
                // clearing loading lets the page-1 request start at once. At page 1 the serial
                // stays the same, so a pending first-page reply still lands in the cleared list.
                if (page > 1) {
                    requestSerial++;
                    loading = false;
                }
                page = 1;
                hasMore = true;
                loadRecommendList(adapter);
            } else {
                // No request is made without network; after 500 ms a toast is shown and
                // onRefreshComplete stops the pull indicator, which would otherwise keep spinning.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (getActivity() != null)
                            ToastUtils.getInstance().showToast(getActivity().getApplicationContext(),
                                    "网络连接失败!请检查网络是否打开");
                        if (listView != null)
                            listView.onRefreshComplete();
                    }
                }, 500);
            }
        }
    }

    private void initListView(View v, final LayoutInflater layoutInflater) {
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
        // dataList is handed to the adapter, and convert reads dataList directly, so every load
        // reaches the screen through changes to that list followed by notifyDataSetChanged.
        adapter = new CommonAdapter<RecommendFollowModel>(getHostActivity(), R.layout.item_recommend_follow, dataList) {
            @Override
            protected void convert(ViewHolder viewHolder, final RecommendFollowModel item, int position) {
                // The follow state is read from dataList at this position, while the texts and
                // avatar come from item.
                final RecommendFollowModel model = dataList.get(position);
                RelativeLayout rlFollowBtn = viewHolder.getView(R.id.rl_follow_btn);
                RelativeLayout rlRoot = viewHolder.getView(R.id.rl_recommend_root);
                // This block is always hidden; ll_follow and ivFollowed below show the follow
                // state instead.
                rlFollowBtn.setVisibility(View.GONE);
                viewHolder.setText(R.id.tvName, ImageUrlUtils.formatTitle(item.getTitle()));
                viewHolder.setText(R.id.tv_follow_des, item.getContent());
                CircleImageView iv = viewHolder.getView(com.evdaro.dance.R.id.avatar);
                // An empty avatar goes straight to the round default; otherwise the URL is loaded
                // with that default as both placeholder and error image.
                if (!TextUtils.isEmpty(item.getAvatar())) {
                    ImageLoader
                            .loadImage(ImageUrlUtils.getImageUrl(item.getAvatar()), iv,
                                    R.drawable.default_round_head, R.drawable.default_round_head);
                } else {
                    iv.setImageResource(R.drawable.default_round_head);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored so that a follow change reported by the profile screen opened
                        // below can be matched to this row by the broadcast listener.
                        currentModel = item;

                        EventUtils.onEvent(getHostActivity(), "EVENT_ATTENTION_AVATAR");
                        LogUtils.log(logTag, "StatUtils.EVENT_ATTENTION_AVATAR");
                        ActivityNavigator.openUserProfileFrom((Activity) mContext, item.getUserid(),
                                21);
                    }
                });
                // A tap anywhere on the row does the same as a tap on the avatar.
                rlRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentModel = item;

                        EventUtils.onEvent(getHostActivity(), "EVENT_ATTENTION_AVATAR");
                        LogUtils.log(logTag, "StatUtils.EVENT_ATTENTION_AVATAR");
                        ActivityNavigator.openUserProfileFrom((Activity) mContext, item.getUserid(),
                                21);
                    }
                });
                LinearLayout follow = viewHolder.getView(R.id.ll_follow);
                TextView follow_text = viewHolder.getView(R.id.tvfollow);
                ImageView follow_icon = viewHolder.getView(R.id.ivfollow);
                follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // followUser and its callbacks read currentModel, so it must be set before
                        // the call.
                        currentModel = item;
                        LogUtils.log(logTag, "StatUtils.EVENT_ATTENTION_FOLLOW");
                        EventUtils.onEvent(getHostActivity(),
                                "EVENT_ATTENTION_FOLLOW");
                        followUser();
                    }
                });
                // Both branches set both views because rows are recycled; a view reused from a
                // followed user would otherwise keep its followed badge.
                if (!model.isHasFollow()) {
                    follow.setBackgroundResource(R.drawable.shape_gradient_r100);
                    follow_text.setText(R.string.follow);
                    follow_text.setTextColor(getHostActivity().getResources().getColor(
                            R.color.c_ffffff));
                    follow_icon.setVisibility(View.VISIBLE);
                    viewHolder.setVisible(R.id.ll_follow, true);
                    viewHolder.setVisible(R.id.ivFollowed, false);
                } else {
                    viewHolder.setVisible(R.id.ll_follow, false);
                    viewHolder.setVisible(R.id.ivFollowed, true);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Pull is off at this point; bindViews switches it on afterwards.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView = layoutInflater.inflate(R.layout.empty_view, listView, false);
        ImageView iv = (ImageView) emptyView.findViewById(R.id.ivphoto);
        try {
            iv.setImageResource(R.drawable.kongbaiye);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int state) {
                // Load the next page once the list is scrolled close to its end
                int lastItem = ((ListView) listView.getRefreshableView()).getLastVisiblePosition();
                // The count includes the inner ListView's header rows. With getCount at 30, any
                // last visible position of 22 or more asks for the next page. This runs on every
                // scroll state change, so repeated triggers while a page loads are absorbed by the
                // loading check in loadRecommendList.
                if (lastItem >= ((ListView) listView.getRefreshableView()).getCount() - 8) {
                    if (NetWorkHelper.isNetworkAvailable(getHostActivity())) {
                        if (hasMore) {
                            // page goes up before the call; if a request is pending,
                            // loadRecommendList lowers it again, so page 2 in flight becomes 3 and
                            // then 2 again.
                            page++;
                            loadRecommendList(adapter);
                        }
                    } else {

                        // page is left unchanged here, so the next scroll near the end retries the
                        // same page.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                ToastUtils.getInstance().showToast(getHostActivity(), "网络连接失败!请检查网络是否打开");
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
    }

    private void followUser() {
        // The follow or unfollow step runs only from the login callback, after checkLogin reports
        // success.
        LoginUtil.checkLogin(getContext(), new LoginUtil.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                followAction = new FollowTask(
                        new FollowTask.FollowTaskCallback() {
                            @Override
                            public void onSuccess() {
                                // The flag is read when the task reports success, so one callback
                                // serves both directions: an unfollowed row becomes followed, and
                                // a followed row becomes unfollowed.
                                if (!currentModel.isHasFollow())
                                    markFollowed();
                                else
                                    markUnfollowed();
                            }

                            @Override
                            public void onFailure() {
                            }
                        }, getHostActivity(), currentModel.getUserid(),
                        "");
                // Following starts at once; unfollowing first asks for confirmation in
                // showUnfollowDialog, which calls unfollow on this same task.
                if (!currentModel.isHasFollow())
                    followAction.follow();
                else
                    showUnfollowDialog();
            }
        });
    }

    private void loadRecommendList(final CommonAdapter listAdapter) {
        // A request is already running: undo the page step that triggered this call
        if (loading) {
            // Page 1 is never lowered, so a refused first-page call leaves page at 1.
            if (page > 1) {
                page--;
            }
            return;
        } else {
            loading = true;
        }
        // Captured so the callbacks can tell whether onRefresh started a new generation while this
        // request was pending.
        final int serial = requestSerial;
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().randomList(page)
                .enqueue(new ApiCallback<List<RecommendFollowModel>>() {
                    @Override
                    public void onSuccess(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> model) {
                        // A stale reply returns before touching the list, page or loading;
                        // onRefresh has already reset loading for the new generation.
                        if (serial != requestSerial) return;
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        if (model != null && model.getDatas() != null
                                && model.getDatas().size() > 0) {
                            dataList.addAll(model.getDatas());
                            listAdapter.notifyDataSetChanged();
                            // A short page marks the last one: a page size of 20 with 12 rows sets
                            // hasMore to false. Exactly 20 rows keeps it true, and the next reply,
                            // if empty, ends paging through the else branch.
                            if (model.getPagesize() > model.getDatas().size())
                                hasMore = false;
                        } else {
                            hasMore = false;
                        }
                        // Cleared only after the list is updated, so a scroll trigger during the
                        // reply cannot start an overlapping request.
                        loading = false;
                    }


                    @Override
                    public void onFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
                        if (serial != requestSerial) return;
                        loading = false;
                        // Lowered so the next scroll near the end asks for the same page again;
                        // hasMore is left as it was.
                        if (page > 1) {
                            page--;
                        }
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });

    }

    /**
     * Updates the row at once and sends the refreshhome action for other screens; that action is
     * not in this fragment's receiver filter, so its own listener does not react to it.
     */
    private void markFollowed() {
        if (currentModel != null) currentModel.setHasFollow(true);
        adapter.notifyDataSetChanged();

        Intent intent = new Intent(
                "com.bokecc.dance.refreshhome");
        getHostActivity().sendBroadcast(intent);
    }

    /**
     * Mirror of markFollowed with the flag set to false and the same refreshhome broadcast.
     */
    private void markUnfollowed() {
        if (currentModel != null) currentModel.setHasFollow(false);
        adapter.notifyDataSetChanged();

        Intent intent = new Intent(
                "com.bokecc.dance.refreshhome");
        getHostActivity().sendBroadcast(intent);
    }

    private void showUnfollowDialog() {
        // The dialog has an empty title and a message naming the user to unfollow. Only the
        // confirm button has a listener, which calls followAction.unfollow; that task's success
        // callback then calls markUnfollowed.
        DialogUtils.createDialog(getHostActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                followAction.unfollow();
            }
        }, null, "", "取消关注“" + currentModel.getTitle() + "”",
                "确定", "取消");
    }

    private void registerFollowReceiver() {
        // Stops a second registration when onCreateView runs again on the same fragment instance.
        if (followReceiver != null) return;
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        // Registered on the host activity, so it must be unregistered from that same activity in
        // onDestroy.
        getHostActivity().registerReceiver(followReceiver,
                filter);
        followReceiver.setFollowEventListener(new FollowBroadcastReceiver.FollowEventListener() {
            @Override
            public void onChanged() {

            }

            // Only a broadcast about the user of the row last tapped changes it.
            @Override
            public void onFollow(String uid) {
                // With no tapped row nothing changes; TextUtils.equals compares the ids without
                // failing on null.
                if (currentModel != null && TextUtils.equals(currentModel.getUserid(), uid)) {
                    markFollowed();
                }
            }

            @Override
            public void onUnfollow(String uid) {
                if (currentModel != null && TextUtils.equals(currentModel.getUserid(), uid)) {
                    markUnfollowed();
                }
            }
        });
    }

    private void unregisterFollowReceiver() {
        // Nothing is unregistered if registerFollowReceiver never ran.
        if (followReceiver != null)
            getHostActivity().unregisterReceiver(followReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration made in onCreateView.
        unregisterFollowReceiver();
    }
}
