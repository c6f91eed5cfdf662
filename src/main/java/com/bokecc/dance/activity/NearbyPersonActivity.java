package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.location.callback.LocationResultCallback;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.requests.FollowTask;
import com.bokecc.dance.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.NearbyPerson;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NearbyPersonActivity extends BaseActivity {

    @BindView(R.id.listView_follow)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.ll_empty_nearby)
    LinearLayout ll_empty_nearby;
    @BindView(R.id.tv_open)
    TextView tv_open;

    private boolean hasMore = true;
    private int pageIndex = 1;

    private TextView titleView;
    private TextView backView;
    private CommonAdapter adapter;
    private FollowBroadcastReceiver followReceiver;

    private boolean pendingLocationSettings = false;

    private List<NearbyPerson> persons = new ArrayList<>();
    private boolean loading = false;
    private NearbyPerson selectedPerson;
    private FollowTask followHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_person);
        ButterKnife.bind(this);

        initViews();

        // 位置不是 (0,0) 时直接加载附近的人
        if (GlobalApplication.mLocationData != null &&
            (GlobalApplication.mLocationData.lat != 0.0 ||
            GlobalApplication.mLocationData.lon != 0.0)) {
            // A null location or a location of exactly (0,0) shows the empty state and asks for a
            // fresh location.
            showListState();
            loadNearbyPersons();
        } else {
            // 显示空状态 + 启动位置更新
            showEmptyState();
            GlobalApplication.getGlobalApp().updateLocation();
        }

        // Registered after the first load, so this callback handles only location results that
        // arrive later, such as the update started just above.
        registerLocationCallback();
        registerFollowReceiver();
    }

    private void showEmptyState() {
        ll_empty_nearby.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setVisibility(View.GONE);
    }

    private void showListState() {
        ll_empty_nearby.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.VISIBLE);
    }

    private void registerLocationCallback() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD
                .setLocationCallback(new LocationResultCallback() {
                    @Override
                    public void onLocationResult(int stat) {
                        // Any nonzero status hides the list. Status 0 shows it and requests the
                        // page at the current pageIndex, which is not reset here.
                        if (stat != 0) {
                            showEmptyState();
                        } else {
                            showListState();
                            loadNearbyPersons();
                        }
                    }
                });
        }
    }

    /**
     * Also unregisters the follow receiver from onCreate, so the two registrations end together in
     * onDestroy.
     */
    private void unregisterLocation() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.stopLocation();
            GlobalApplication.mLocationProviderGD.setLocationCallback(null);
        }
        if (followReceiver != null) {
            unregisterReceiver(followReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果用户在设置页面返回，尝试重新启动位置更新
        if (pendingLocationSettings) {
            // The flag is cleared first, so one trip to settings causes only one retry.
            pendingLocationSettings = false;
            // 尝试重新开启位置更新
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionHelper.hasLocationPermission(getApplicationContext())) {
                PermissionHelper.requestLocationPermission(NearbyPersonActivity.this);
            } else {
                GlobalApplication.getGlobalApp().updateLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocation();
    }

    private void initViews() {
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        titleView.setText(R.string.txt_attention_nearly);
        backView = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Same id as the @BindView field, so this looks up the view ButterKnife has already bound.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_follow);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 距离底部不足 8 项时预加载下一页
                if (mPullToRefreshListView.getRefreshableView().getLastVisiblePosition() >= (mPullToRefreshListView.getRefreshableView().getCount() - 8)) {
                    if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
                        if (hasMore) {
                            loadNearbyPersons();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.getInstance()
                                    .showToast(GlobalApplication.getAppContext(),
                                        "网络连接失败!请检查网络是否打开");
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes onSuccess replace the list instead of appending to it.
                pageIndex = 1;
                hasMore = true;
                loadNearbyPersons();
            }
        });

        adapter = new CommonAdapter
            <NearbyPerson>(mActivity, R.layout.item_nearby_person_activity, persons) {
            @Override
            protected void convert(ViewHolder holder, final NearbyPerson person, int position) {
                final NearbyPerson item = persons.get(position);
                holder.setText(R.id.tvName, ImageUrlUtils.formatTitle(person.getName()));
                holder.setText(R.id.tv_follow_des, person.getDistance());
                CircleImageView avatar = (CircleImageView) holder.getView(com.evdaro.dance.R.id.avatar);

                if (!TextUtils.isEmpty(person.getAvatar())) {
                    ImageLoader.loadImage(
                        ImageUrlUtils.getImageUrl(
                            person.getAvatar()),
                        avatar,
                        R.drawable.default_round_head,
                        R.drawable.default_round_head,
                        100,
                        100);
                } else {
                    avatar.setImageResource(R.drawable.default_round_head);
                }

                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Remembers the row whose profile is opened, so follow or unfollow
                        // broadcasts from that profile update this row.
                        selectedPerson = item;
                        ActivityNavigator.openUserProfileFrom((Activity) mContext, person.getUid() +
                            "", 20);
                    }
                });

                holder.getView(R.id.rl_item_container).setOnClickListener(new View
                    .OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPerson = item;
                        ActivityNavigator.openUserProfileFrom((Activity) mContext, person.getUid() +
                            "", 20);
                    }
                });

                LinearLayout ll_follow = (LinearLayout) holder.getView(R.id.ll_follow);
                TextView tvfollow = (TextView) holder.getView(R.id.tvfollow);
                ImageView ivfollow = (ImageView) holder.getView(R.id.ivfollow);

                ll_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPerson = item;
                        followPerson(item);
                    }
                });

                // Only 0 counts as not followed; any other value shows the followed badge.
                if (item.getIs_follow() == 0) {
                    ll_follow.setBackgroundResource(R.drawable.shape_gradient_r100);
                    tvfollow.setText(R.string.follow);
                    tvfollow.setTextColor(mActivity.getResources().getColor
                        (R.color.white));
                    ivfollow.setVisibility(View.VISIBLE);

                    holder.setVisible(R.id.ll_follow, true);
                    holder.setVisible(R.id.ivFollowed, false);
                } else {
                    holder.setVisible(R.id.ll_follow, false);
                    holder.setVisible(R.id.ivFollowed, true);
                }
            }
        };
        mPullToRefreshListView.setAdapter(adapter);

        ll_empty_nearby.setVisibility(View.GONE);

        // 打开设置的点击监听
        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils2.openSettings(mActivity);
                // 标记用户去往设置页面了，返回时需要尝试重新启动位置更新
                pendingLocationSettings = true;
            }
        });
    }

    private void followPerson(final NearbyPerson person) {
        LoginUtil.checkLogin(mActivity, new LoginUtil.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                followHelper = new FollowTask(
                    new FollowTask.FollowTaskCallback() {
                        @Override
                        public void onSuccess() {
                            // Flips the flag from its value when the request returns, then redraws
                            // the row.
                            if (person.getIs_follow() == 0) {
                                person.setIs_follow(1);
                            } else {
                                person.setIs_follow(0);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, mActivity, person.getUid() + "", "");

                // Follow runs at once, but unfollow waits for the dialog. The dialog reads the
                // followHelper field, so it uses the task created just above unless another tap
                // replaces it first.
                if (person.getIs_follow() == 0) {
                    followHelper.follow();
                } else {
                    confirmUnfollow(person);
                }
            }
        });
    }

    private void confirmUnfollow(final NearbyPerson person) {
        DialogUtils.createDialog(mActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                followHelper.unfollow();
            }
        }, null, "", "取消关注“" + person.getName() + "”", "确定", "取消");
    }

    private void loadNearbyPersons() {
        // Allows one request at a time. All three callbacks clear the flag, so a failed or errored
        // request does not block later loads.
        if (loading) {
            return;
        }
        loading = true;

        ApiClient.getInstance(RpcClient.getBaseUrl())
                .getBasicService()
                .getNearby(pageIndex)
                .enqueue(new ApiCallback<List<NearbyPerson>>() {
                    @Override
                    public void onSuccess(Call<BaseModel<List<NearbyPerson>>> call, BaseModel<List<NearbyPerson>> model) {
                        if (mPullToRefreshListView != null) {
                            mPullToRefreshListView.onRefreshComplete();
                        }

                        if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                            // Page 1 replaces the list; later pages append. An empty page 1 leaves
                            // old rows in place because this branch is skipped.
                            if (pageIndex == 1) {
                                persons.clear();
                            }
                            persons.addAll(model.getDatas());
                            adapter.notifyDataSetChanged();
                            // A page shorter than the page size is the last one. For example,
                            // pagesize 20 with 12 rows sets hasMore false, while pageIndex still
                            // advances.
                            if (model.getPagesize() > model.getDatas().size()) {
                                hasMore = false;
                            }
                            pageIndex++;
                        } else {
                            // Null or empty data ends paging until a pull-to-refresh sets hasMore
                            // back to true.
                            hasMore = false;
                        }
                        loading = false;
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        ToastUtils.getInstance().showToast(mActivity, msg);
                        loading = false;
                        if (mPullToRefreshListView != null) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onError(Call<BaseModel<List<NearbyPerson>>> call, Throwable t) {
                        loading = false;
                        if (mPullToRefreshListView != null) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. On a grant, the location update reaches the callback
        // from registerLocationCallback, which loads the list. A denial changes nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GlobalApplication.getGlobalApp().updateLocation();
        }
    }

    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, filter);
        followReceiver.setFollowEventListener(new FollowBroadcastReceiver.FollowEventListener() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onFollow(String uid) {
                // Broadcasts are applied to the last tapped row only, and only when they are about
                // its user; with no tapped row they are ignored.
                if (selectedPerson != null && TextUtils.equals(selectedPerson.getUid(), uid)) {
                    selectedPerson.setIs_follow(1);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onUnfollow(String uid) {
                if (selectedPerson != null && TextUtils.equals(selectedPerson.getUid(), uid)) {
                    selectedPerson.setIs_follow(0);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
