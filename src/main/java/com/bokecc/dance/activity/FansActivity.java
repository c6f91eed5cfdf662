/*
 * Shows a paged list of users who follow a given user, or whom that user follows, depending on an
 * intent extra, and lets the viewer follow or unfollow each row or open its profile. A pull-down
 * or the first open resets to page 1 and loads, and an idle scroll near the end loads the next
 * page. Each response is converted into Members rows in fansList, which the inner adapter renders,
 * and a request sequence number drops responses from superseded requests. Row clicks store
 * selectedMember and position, which both the follow task callback and the follow broadcasts use
 * to flip that row's follow flag. Once a follow task succeeds, followPending makes
 * updateFollowState return early until onResume or the next row click clears it.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.SignUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.report.PageReport;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.requests.FollowTask;
import com.bokecc.dance.views.LevelView;
import com.bokecc.dance.views.TitleToolBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansActivity extends BaseActivity implements AbsListView.OnScrollListener,
        PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView listView;
    private FansAdapter adapter;
    private View emptyView;
    private TitleToolBar titleBar;
    /**
     * True lists fans ("fan" extra, ac "fans"); false lists followed users (ac "space_follow"). It
     * also picks the title and the empty-list text.
     */
    private boolean isFansMode = false;
    private List<Members> fansList;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty response, so a
     * failed request leaves it unchanged and the same page is asked for again.
     */
    private int page = 1;
    private View loadMoreView;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;
    /**
     * Cleared when a page comes back short or empty; startRefresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Set before each request and cleared only by the response whose sequence number still
     * matches, which blocks overlapping scroll loads.
     */
    private boolean loading;
    /**
     * Raised once per request; each callback compares it with its own captured copy to tell
     * whether a newer request has replaced it.
     */
    private int requestSeq;
    private final Object lock = new Object();
    private String userId = null;
    /**
     * Set after a follow task succeeds. While true, updateFollowState ignores calls, so a later
     * broadcast about the same change cannot flip the flag back.
     */
    private boolean followPending;
    /**
     * Both hold the row last clicked, either the follow button or the row body. position indexes
     * fansList.
     */
    private Members selectedMember;
    private FollowTask followTask;
    private int position;
    private FollowBroadcastReceiver followReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        // The extras must be read before initTitleBar and loadFans, which read isFansMode and
        // userId.
        isFansMode = getIntent().getBooleanExtra("fan", false);
        userId = getIntent().getStringExtra("suid");
        initTitleBar();
        initListView();
        handleNotification();
        // Must run after initListView, because it uses listView and the response handler uses
        // adapter and fansList.
        autoRefresh();
        registerFollowReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets updateFollowState act again once this screen is back in front, so a follow change
        // made on a profile opened from a row can update that row.
        followPending = false;
    }

    /**
     * Listens for follow and unfollow broadcasts so the row last clicked can reflect a change made
     * elsewhere to that row's user; a broadcast about another user is left alone.
     */
    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.bokecc.dance.profile.follow");
        mFilter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, mFilter);
        followReceiver.setFollowEventListener(new FollowBroadcastReceiver.FollowEventListener() {
            @Override
            public void onChanged() {

            }

            // selectedMember and position are whatever the last row click stored. If no row was
            // clicked yet, or the broadcast is about another user, nothing changes.
            @Override
            public void onFollow(String uid) {
                if (selectedMember != null && TextUtils.equals(selectedMember.id, uid)) {
                    updateFollowState(selectedMember, position);
                }
            }

            @Override
            public void onUnfollow(String uid) {
                if (selectedMember != null && TextUtils.equals(selectedMember.id, uid)) {
                    updateFollowState(selectedMember, position);
                }
            }
        });
    }

    /**
     * Runs only when the intent says it came from a notification. It notifies the global push
     * handler if one is set, records the notification on the server with its type and job id, and
     * sends a page report labelled as the push page.
     */
    private void handleNotification() {
        boolean fromNotification = getIntent().getBooleanExtra("notification", false);
        String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
        String jobId = getIntent().getStringExtra("job_id");
        if (fromNotification) {
            if (GlobalApplication.iPushClickOrDismiss != null) {
                GlobalApplication.iPushClickOrDismiss.onClick();
            }
            Map<String, Object> addNotiParams = new HashMap<String, Object>();
            addNotiParams.put("vid", "");
            addNotiParams.put("tag", "1");
            addNotiParams.put("type", type);
            addNotiParams.put("job_id", jobId);
            addNotiParams.put("time", TimeUtils2.getCurrentTime());
            // The callback is null, so the result of this call is not handled here.
            RpcClient2.getInstance().request(this, RpcClient2.getApi().addNotification(addNotiParams), null);
            new PageReport(IntentUtils.getPageName(null, FansActivity.class.getSimpleName()),
                    "推送页", "").report(this);
        }
    }

    private void initTitleBar() {
        titleBar = (TitleToolBar) findViewById(R.id.header_view);

        if (isFansMode) {
            titleBar.setTitleView("粉丝");
        } else {
            titleBar.setTitleView("关注");
        }
        titleBar.getTextView();
        titleBar.setBackViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The footer must be added before setAdapter, because older Android ListViews reject footers
     * added after an adapter is set. Any exception from the add is swallowed.
     */
    private void initListView() {
        fansList = new ArrayList<>();
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        initLoadMoreView();
        try {
            listView.getRefreshableView().addFooterView(loadMoreView);
        } catch (Exception e) {
        }
        adapter = new FansAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        // Inflated against listView for layout params but not attached; setEmptyView in
        // updateEmptyView links it to the list.
        emptyView = getLayoutInflater().inflate(R.layout.empty_fans_view, listView, false);
        updateEmptyView();
        // Stays hidden until a page-1 response comes back empty, even though the list starts with
        // no rows.
        emptyView.setVisibility(View.GONE);
    }

    private void autoRefresh() {
        // Shows the pull header's refreshing state, then starts the page-1 load directly.
        listView.setRefreshing();
        onPullDownToRefresh(listView);
    }

    /**
     * Resetting page before loadFans makes the response take the page-1 branch, which replaces
     * fansList instead of appending to it.
     */
    public void startRefresh() {
        page = 1;
        hasMore = true;
        loadFans();
    }

    /**
     * Sets the text for the current mode but always leaves the view hidden. Callers make it
     * visible themselves.
     */
    private void updateEmptyView() {
        listView.setEmptyView(emptyView);
        TextView emptyInfo = (TextView) emptyView.findViewById(R.id.info1);
        if (isFansMode) {
            emptyInfo.setText("暂时还没有粉丝\n多多参与评论让舞友认识你哦~");
        } else {
            emptyInfo.setText("还没有关注任何人~");
            emptyInfo.setVisibility(View.VISIBLE);
        }
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        startRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    private void loadFans() {
        String ac = "space_follow";
        if (isFansMode) {
            ac = "fans";
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ac", ac);
        params.put("suid", userId);
        params.put("page", page);
        SignUtil.sign(params);
        // Example: a scroll load takes seq 3, then a pull-down takes seq 4. When response 3
        // arrives it returns early, and loading stays true until response 4 arrives.
        final int seq = ++requestSeq;
        loading = true;
        RpcClient2.getInstance().request(this, RpcClient2.getApi().getFansList(params), new RpcCallback<List<UserModel>>() {
            @Override
            public void onSuccess(List<UserModel> response, RpcResponse.RequestInfo requestInfo) throws Exception {
                LogUtils.debug("FansActivity", "onSuccess: ");
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                listView.onRefreshComplete();
                // A non-empty page replaces the list on page 1 and is appended otherwise. page is
                // then advanced.
                if (null != response && response.size() > 0) {
                    if (page == 1) {
                        fansList.clear();
                        fansList.addAll(convertUsers(response));
                    } else {
                        fansList.addAll(convertUsers(response));
                    }
                    adapter.notifyDataSetChanged();
                    page++;
                    // Example with a page size of 20: 12 rows end paging and hide the footer.
                    // Exactly 20 rows keep hasMore true, and if the next page comes back empty,
                    // the page > 1 branch below ends paging.
                    if (response.size() < requestInfo.getPageSize()) {
                        hasMore = false;
                        hideLoadMore();
                    }
                } else {
                    // An empty first page clears the old rows and shows the empty view. An empty
                    // later page only stops further loads.
                    if (page == 1) {
                        fansList.clear();
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        hasMore = false;
                        hideLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                LogUtils.debug("FansActivity", "onFailure: ");
                if (seq != requestSeq) {
                    return;
                }
                // page and hasMore are left as they are, so the next idle scroll near the end
                // retries the same page. The footer stays visible and the server message is shown
                // as a toast.
                loading = false;
                listView.onRefreshComplete();
                showLoadMore();//加载失败也显示
                ToastUtils.getInstance().showToast(msg);
            }
        });
    }

    private List<Members> convertUsers(List<UserModel> userModelList) {
        List<Members> list = new ArrayList<>();
        for (UserModel userModel : userModelList) {
            Members member = new Members();
            member.avatar = userModel.getAvatar();
            member.name = userModel.getName();
            member.id = userModel.getId();
            member.level = userModel.getLevel();
            // The teaching level is stored as an int so getView can pick a badge by number.
            member.level_teach = Integer.valueOf(userModel.getLevel_teach());
            // The flag is turned into a string, for example 1 becomes "1", because getView, the
            // click handler and updateFollowState compare it with "1" and "0".
            member.is_follow = "" + userModel.getIs_follow();
            member.sign = userModel.getSign();
            list.add(member);
        }
        return list;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling has stopped with the last visible position
        // within 5 of the item count. Example: with a count of 25, positions 20 and up trigger it.
        // hasMore and loading stop repeat or overlapping requests.
        if (scrollState == SCROLL_STATE_IDLE && listView.getRefreshableView().getLastVisiblePosition() >= listView.getRefreshableView().getCount() - 5 && hasMore && !loading) {
            showLoadMore();
            loadFans();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void initLoadMoreView() {
        // Hidden at first. showLoadMore reveals it with the spinner and loading text, and
        // hideLoadMore hides it again when paging ends.
        loadMoreView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
        loadMoreText = (TextView) loadMoreView
                .findViewById(R.id.tvLoadingMore);
        loadMoreProgress = (ProgressBar) loadMoreView
                .findViewById(R.id.progressBar1);
        loadMoreView.setVisibility(View.GONE);
    }

    private void hideLoadMore() {
        loadMoreView.setVisibility(View.GONE);

    }

    private void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading_text);
    }

    private void toggleFollow(final Members member, final int position, final String action) {
        if (member != null) {
            // Refuses to follow the signed-in account itself, and only when both ids are
            // non-empty.
            if (!TextUtils.isEmpty(member.id) && !TextUtils.isEmpty(AccountManager.getUserId()) && member.id.equals(AccountManager.getUserId())) {
                ToastUtils.getInstance().showToast(getApplicationContext(), "不能关注自己");
                return;
            }
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {

                // The follow request runs only in onLoginSuccess. No other login outcome is
                // handled here.
                LoginUtil.checkLogin(mActivity, new LoginUtil.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        followTask = new FollowTask(new FollowTask.FollowTaskCallback() {

                            @Override
                            public void onFailure() {

                            }

                            @Override
                            public void onSuccess() {
                                // The row is flipped before followPending is set. Setting it
                                // afterwards lets this first call through and blocks later ones.
                                updateFollowState(member, position);
                                followPending = true;
                            }
                        }, mActivity, member.id, "");
                        // Any action other than "follow_user" sends an unfollow.
                        if (action.equals("follow_user")) {
                            followTask.follow();
                        } else {
                            followTask.unfollow();
                        }
                    }
                });

            } else {
                // The offline toast is posted 500 ms later through a Handler tied to the calling
                // thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                    }

                }, 500);
            }
        }

    }

    /**
     * The member's own flag decides the new value, which is written to the row at position. Both
     * are expected to be the same object. Example: "0" becomes "1", and anything else becomes "0".
     */
    private void updateFollowState(Members member, int position) {
        if (followPending) {
            return;
        }
        if (member != null) {
            if (member.is_follow.equals("0")) {
                fansList.get(position).is_follow = "1";
            } else {
                fansList.get(position).is_follow = "0";
            }
            try {
                // Every flip also sends the home refresh broadcast. A failure to send is only
                // logged, and the row still redraws.
                Intent intent1 = new Intent("com.bokecc.dance.refreshhome");
                sendBroadcast(intent1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    class FansAdapter extends BaseAdapter {
        protected Context context;

        public FansAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return fansList.size();
        }

        @Override
        public Object getItem(int position) {
            return fansList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Members member = (Members) getItem(position);
            ViewHolder holder;
            // Recycles row views. The holder is stored as the tag so the child lookups run only
            // once per inflated row.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_fans, parent, false);
                holder = new FansAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FansAdapter.ViewHolder) convertView.getTag();
            }
            String name = member.name;
            String level = member.level;
            String avatar = member.avatar;
            int level_teach = member.level_teach;
            String is_follow = member.is_follow;
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }

            // An empty flag hides the follow control. "1" shows only the followed icon, and "0"
            // shows the follow button.
            if (!TextUtils.isEmpty(is_follow)) {
                holder.followView.setVisibility(View.VISIBLE);
                if ("1".equals(is_follow)) {
                    showFollowedState(holder);
                } else if ("0".equals(is_follow)) {
                    showFollowButton(holder);
                }
            } else {
                holder.followView.setVisibility(View.GONE);
            }

            // A non-zero teaching level shows a badge for 1, 3, 4, 5 or 6. Any other non-zero
            // value, such as 2, hides both level views. Zero shows the numeric level, with an
            // empty level shown as 0.
            if (level_teach != 0) {
                holder.levelImageView.setVisibility(View.VISIBLE);
                holder.smallLevelLayout.setVisibility(View.GONE);
                if (level_teach == 1) {
                    holder.levelImageView.setImageResource(R.drawable.fensirenzheng);
                } else if (level_teach == 3) {
                    holder.levelImageView.setImageResource(R.drawable.xingdaren3);
                } else if (level_teach == 4) {
                    holder.levelImageView.setImageResource(R.drawable.xingdaren4);
                } else if (level_teach == 5) {
                    holder.levelImageView.setImageResource(R.drawable.xingdaren5);
                } else if (level_teach == 6) {
                    holder.levelImageView.setImageResource(R.drawable.xingdaren6);
                } else {
                    holder.levelImageView.setVisibility(View.GONE);
                    holder.smallLevelLayout.setVisibility(View.GONE);
                }
            } else {
                holder.levelImageView.setVisibility(View.GONE);
                holder.smallLevelLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(level)) {
                    holder.levelView.setLevel(Integer.parseInt(level));
                } else {
                    holder.levelView.setLevel(0);
                }
            }
            // Resets to the default head first so a recycled row does not keep the previous user's
            // avatar while the new one loads.
            holder.avatarView.setImageResource(R.drawable.default_round_head);
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(avatar), holder.avatarView, R.drawable.default_round_head, R.drawable.default_round_head);
            }
            // Listeners are set again on every bind so they capture this row's member and
            // position, not those of the row the view was recycled from.
            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedMember = member;
                    FansActivity.this.position = position;
                    followPending = false;
                    // The row's current flag decides the action: "1" unfollows, and anything else
                    // follows.
                    if (selectedMember.is_follow.equals("1")) {
                        toggleFollow(selectedMember, position, "unfollow_user");
                    } else {
                        toggleFollow(selectedMember, position, "follow_user");
                    }
                }
            });
            // Opening a profile also records the selection, so a follow broadcast caused on that
            // profile updates this row.
            holder.fansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedMember = member;
                    FansActivity.this.position = position;
                    followPending = false;
                    if (!TextUtils.isEmpty(member.id)) {
                        ActivityNavigator.openUserProfileFrom(FansActivity.this, member.id, 3);
                    }
                }
            });
            // The second check overrides the first. Example with 3 rows: rows 0 and 1 end with the
            // line INVISIBLE, and row 2 ends with it VISIBLE.
            if (position == 0) {
                holder.bottomLineView.setVisibility(View.GONE);
            } else {
                holder.bottomLineView.setVisibility(View.VISIBLE);
            }
            if (position == fansList.size() - 1) {
                holder.bottomLineView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLineView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Used for rows not yet followed. It shows the gradient button with white text and the
         * plus icon, and hides the followed icon.
         */
        private void showFollowButton(final ViewHolder holder) {
            holder.followView.setText("关注");
            holder.followLayout.setBackgroundResource(R.drawable.shape_gradient_r100);
            holder.followView.setTextColor(getResources().getColor(R.color.white));
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followLayout.setVisibility(View.VISIBLE);
            holder.followedIcon.setVisibility(View.GONE);
        }

        /**
         * Used for followed rows. It hides the whole button and shows only the followed icon.
         */
        private void showFollowedState(final ViewHolder holder) {
            holder.followLayout.setVisibility(View.GONE);
            holder.followedIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Holds a row's child views, looked up once when the row is inflated.
         */
        public class ViewHolder {
            public TextView nameView;
            public ImageView avatarView;
            public RelativeLayout fansLayout;
            public TextView followView;
            public LinearLayout followLayout;
            public ImageView followedIcon;
            public ImageView followIcon;
            public ImageView levelImageView;
            public LevelView levelView;
            public View smallLevelLayout;
            public View bottomLineView;
            public View dividerView;

            public ViewHolder(View view) {
                nameView = (TextView) view
                        .findViewById(R.id.tvName);
                followView = (TextView) view
                        .findViewById(R.id.tvfollow);
                dividerView = view.findViewById(R.id.line);
                bottomLineView = view.findViewById(R.id.line_bottom);
                avatarView = (ImageView) view
                        .findViewById(com.evdaro.dance.R.id.avatar);
                levelImageView = (ImageView) view.findViewById(R.id.ivlevel);
                fansLayout = (RelativeLayout) view.findViewById(R.id.layout_fans);
                smallLevelLayout = view.findViewById(R.id.layout_small_level);
                // LevelView draws into the small level layout, and getView sets its level on each
                // bind.
                levelView = new LevelView(mActivity, smallLevelLayout);
                followIcon = (ImageView) view.findViewById(R.id.ivfollow);
                followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
                followedIcon = (ImageView) view.findViewById(R.id.ivFollowed);
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean fromNotification = getIntent().getBooleanExtra("notification", false);
        // Opening from a notification first goes to the main screen, so back does not leave the
        // app. The activity finishes in both cases.
        if (fromNotification) {
            ActivityNavigator.openMainFromScheme(this, false);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; the null check covers the case where
        // registration never ran.
        if (followReceiver != null) {
            unregisterReceiver(followReceiver);
        }
    }
}
