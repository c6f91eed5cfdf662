/*
 * Lets the user pick either up to ten followed users to mention or a single activity, and returns
 * the choice to the caller as a RESULT_OK intent. The boolean "active" extra picks the mode at
 * creation. Activity mode loads activities through ActiveRequest under a fixed header row. Friend
 * mode shows a per-account cached follow list saved the same day, or fetches it through
 * RpcClient2. Both modes fill displayFans, which FansAdapter shows directly; friend mode also
 * keeps allFans as the unfiltered source for the name search, and onBackPressed packs atUsers or
 * selectedActive into the result.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.ActiveRequest;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.interfacepack.ActiveCallback;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.BaseModel;
import com.bokecc.tinyvideo.model.ActiveEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Members;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own pull-to-refresh and scroll listener, so list refreshes route through
 * onPullDownToRefresh and startRefresh.
 */
public class AtFansActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2 {
    private TextView finishTv, backTv, titleTv;
    private ActiveRequest activeRequest;
    private PullToRefreshListView pullListView;
    private View emptyView, addBottomView, addTopView;
    private FrameLayout initiateLayout;
    private FansAdapter adapter;
    private final Object lock = new Object();
    /**
     * Full follow list in friend mode; the search filters from it into displayFans, and it is
     * restored when the search text is emptied or cancelled.
     */
    private ArrayList<Members> allFans = new ArrayList();
    /**
     * Members chosen for mention, kept to ten by the row click handler and returned under "atuser"
     * unless cleared on leaving.
     */
    private ArrayList<Members> atUsers = new ArrayList();
    /**
     * The adapter holds this exact list, so every change to it must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private ArrayList<Members> displayFans = new ArrayList();
    private ArrayList<ActiveModel.Active> activeList = new ArrayList();
    /**
     * Starts as an empty Members; onBackPressed treats empty name and id as no selection.
     */
    private Members selectedActive = new Members();
    /**
     * Sent as the "suid" parameter of the follow request; stays null when the extra is absent.
     */
    private String suid = null;
    /**
     * Stays empty unless the intent carries "id"; with activeName it is the fallback result in
     * onBackPressed.
     */
    private String activeId = "";
    private String activeName = "";
    /**
     * Created with the activity on the main thread, so posted searches and delayed refresh endings
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    @BindView(R.id.tv_at_cancel)
    TextView mTvAtCancel;
    @BindView(R.id.rl_at_search)
    RelativeLayout mRlAtSearch;
    @BindView(R.id.iv_at_etsearch)
    ImageView mIvAtEtsearch;
    @BindView(R.id.et_at)
    EditText mEtAt;
    @BindView(R.id.ll_at)
    LinearLayout mLlAt;
    @BindView(R.id.rl_search)
    RelativeLayout mRlSearch;
    @BindView(R.id.v_line)
    View v_line;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atfans);
        ButterKnife.bind(this);
        // Extras are read before initTitleBar and initListView because both branch on
        // isActiveMode.
        suid = getIntent().getStringExtra("suid");
        isActiveMode = getIntent().getBooleanExtra("active", false);
        if (getIntent().hasExtra("id")) {
            activeId = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("name")) {
            activeName = getIntent().getStringExtra("name");
        }
        initTitleBar();
        initListView();
        // Activity mode always fetches fresh data, while friend mode may be served from the cache.
        if (isActiveMode) {
            getActiveDatas();
        } else {
            loadFollowList();
        }
    }

    private void initTitleBar() {
        backTv = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        titleTv = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        finishTv = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        backTv.setVisibility(View.VISIBLE);
        finishTv.setVisibility(View.VISIBLE);
        finishTv.setText("完成");
        // In activity mode the search bar and its divider are hidden and finish is made invisible,
        // since tapping a row returns at once.
        if (isActiveMode) {
            titleTv.setText("选择活动");
            v_line.setVisibility(View.GONE);
            mRlSearch.setVisibility(View.GONE);
            finishTv.setVisibility(View.INVISIBLE);
        } else {
            titleTv.setText("选择好友");
            finishTv.setVisibility(View.VISIBLE);
        }
        titleTv.setVisibility(View.VISIBLE);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning off clearOnFinish keeps the chosen mentions in the result; the back
                // button leaves it true and returns an empty list.
                clearOnFinish = false;
                onBackPressed();
            }
        });
        mRlAtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the search header for the input row and empties the list, so nothing shows
                // until the user types.
                updateSearchVisibility(View.GONE, View.VISIBLE);
                ScreenUtils2.showSoftInput(mActivity);
                mEtAt.requestFocus();
                // 搜索前初始化状态
                displayFans.clear();
                adapter.notifyDataSetChanged();
            }
        });
        mTvAtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the query and brings back the whole follow list under the collapsed
                // search header.
                mEtAt.setText("");
                updateSearchVisibility(View.VISIBLE, View.GONE);
                displayFans.clear();
                displayFans.addAll(allFans);
                adapter.notifyDataSetChanged();
            }
        });

        mEtAt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text posts the search so it runs after this edit callback returns;
                // empty text restores allFans directly.
                if (editable.length() > 0) {
                    handler.post(searchRunnable);
                } else {
                    displayFans.clear();
                    displayFans.addAll(allFans);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The text is read when the runnable runs, not when it was posted, so each run filters
            // by the latest input.
            String searchStr = mEtAt.getText().toString();
            displayFans.clear();
            searchFans(searchStr);
            adapter.notifyDataSetChanged();
        }
    };

    // 模糊搜索粉丝
    private void searchFans(String searchStr) {
        // Case-sensitive substring test over allFans in order: for names "Anna", "Dan" and an
        // empty name, the query "an" keeps only "Dan", and empty names are skipped.
        int size = allFans.size();
        for (int i = 0; i < size; i++) {
            String fansName = allFans.get(i).getName();
            if (!TextUtils.isEmpty(fansName) && fansName.contains(searchStr)) {
                displayFans.add(allFans.get(i));
            }
        }
    }

    // 更新搜索框可视度
    private void updateSearchVisibility(int visibilityHead, int visibilityEt) {
        // First value applies to the collapsed search header, second to the input row and its
        // icon; callers pass opposite values.
        mRlAtSearch.setVisibility(visibilityHead);
        mLlAt.setVisibility(visibilityEt);
        mIvAtEtsearch.setVisibility(visibilityEt);
    }

    private void initListView() {

        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new FansAdapter(displayFans);
        pullListView.setAdapter(adapter);
        // Only pull-down refresh is offered, so onPullUpToRefresh has nothing to do.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnScrollListener(this);
        emptyView = getLayoutInflater().inflate(R.layout.empty_fans_view, pullListView, false);
        initEmptyView();
        emptyView.setVisibility(View.GONE);
        // In activity mode the empty view is never attached to the list.
        if (!isActiveMode) {
            pullListView.setEmptyView(emptyView);
        }
        // Activity mode adds a header row whose avatar and mention icon are hidden; its dividers
        // and initiate block stay hidden until getActiveDatas sees is_exist equal to "1".
        if (isActiveMode) {
            View vg = getLayoutInflater().inflate(R.layout.item_select_active_header, null, false);
            addTopView = vg.findViewById(R.id.v_add_top);
            addBottomView = vg.findViewById(R.id.v_add_bottom);
            initiateLayout = (FrameLayout) vg.findViewById(R.id.fl_initiate_active);
            ImageView avatar = (ImageView) vg.findViewById(com.evdaro.dance.R.id.avatar);
            ImageView ivAt = (ImageView) vg.findViewById(R.id.ivAt);
            TextView lable = (TextView) vg.findViewById(R.id.tvName);
            TextView initiate = (TextView) vg.findViewById(R.id.tv_initiate_activities);
            RelativeLayout fansView = (RelativeLayout) vg.findViewById(R.id.layout_fans);
            avatar.setVisibility(View.GONE);
            ivAt.setVisibility(View.GONE);
            addBottomView.setVisibility(View.GONE);
            addTopView.setVisibility(View.GONE);
            initiateLayout.setVisibility(View.GONE);
            // A fixed member with id "0" and the not_join_active text; tapping it highlights the
            // row, stores it as selectedActive and returns at once.
            final Members member = new Members();
            member.id = "0";
            member.name = getResources().getString(R.string.not_join_active);
            lable.setText("#" + member.name + "#");
            fansView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) v.findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.c_ff9800));
                    v.findViewById(R.id.ivTag).setVisibility(View.VISIBLE);
                    selectedActive = member;
                    onBackPressed();

                }
            });
            initiate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes on the activeId received in the intent, which is empty when no "id"
                    // extra was given.
                    IntentUtils.startInitiateActive(AtFansActivity.this, activeId);
                }
            });
            ListView lv = pullListView.getRefreshableView();
            // The header goes on the inner ListView returned by getRefreshableView.
            lv.addHeaderView(vg);
        }
    }

    private void autoRefresh() {
        // Shows the indicator, then runs the pull-down handler directly as if the user had pulled.
        pullListView.setRefreshing();
        onPullDownToRefresh(pullListView);
    }

    public void startRefresh() {
        // A non-null activeRequest or a true loading flag means a fetch is in flight, so this pull
        // only dismisses the indicator instead of starting another.
        if (activeRequest != null) {
            pullListView.onRefreshComplete();
        } else {
            if (loading) {
                pullListView.onRefreshComplete();
            } else {
                // Going back to page 1 makes requestFollowers replace the list rather than append
                // to it.
                page = 1;
                if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                    if (isActiveMode) {
                        getActiveDatas();
                    } else {
                        requestFollowers();
                    }
                } else {
                    // Offline, after 500 ms it toasts, shows the empty view only if the adapter
                    // has no rows, and ends the refresh.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                            if (adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.INVISIBLE);
                            }

                            if (pullListView != null) {
                                pullListView.onRefreshComplete();
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    private void loadFollowList() {
        // The cache key includes the user id, so each account reads its own follow list.
        String followListInfo = CacheUtils.getCache("CACHE_KEY_ALL_FOLLOW_1"
                + AccountManager.getUserId());
        String time = PrefUtils
                .getFollowCacheTime(GlobalApplication.getAppContext());
        // Starting at -1 makes a missing or unparseable cache time count as stale.
        int dateDiff = -1;
        try {
            dateDiff = TimeUtils2.daysBetween(new Date(),
                    TimeUtils2.parseDate(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The cache is used only when present and saved on the same day; a time from an earlier
        // day gives a nonzero difference and a network refresh.
        if (TextUtils.isEmpty(followListInfo) || dateDiff != 0) {
            autoRefresh();
        } else {
            List<Members> followList = JSON.parseArray(followListInfo,
                    Members.class);
            // An empty parsed list leaves the screen empty without a refresh.
            if (followList != null && followList.size() > 0) {
                displayFans.addAll(followList);
                allFans.addAll(followList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty text is ignored; otherwise the list and the current time are stored together, and that
     * time is what loadFollowList compares with today. Each successful page overwrites the stored
     * list.
     */
    private void cacheFollowList(String info) {

        if (!TextUtils.isEmpty(info)) {
            CacheUtils.putCache(info,
                    "CACHE_KEY_ALL_FOLLOW_1"
                            + AccountManager.getUserId());
            PrefUtils
                    .setFollowCacheTime(GlobalApplication.getAppContext(),
                            TimeUtils2.getCurrentTime());
        }
    }

    private void initEmptyView() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // While a query is typed, a pull does not reload, since a page-1 result would replace the
        // filtered rows; the indicator just closes after one second.
        if (mEtAt.getText().toString().length() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullListView.onRefreshComplete();
                }
            }, 1000);
        } else {
            startRefresh();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 236 is handled here.
        switch (requestCode) {
            case 236:
                finishWithResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * Null data leaves the screen open; otherwise the returned data becomes this screen's result.
     */
    private void finishWithResult(Intent data) {
        if (data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Serves both back and selection: it always sets RESULT_OK and finishes, so the caller gets OK
     * even when nothing was chosen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // True unless finish was tapped, so leaving by back returns an empty mention list.
        if (clearOnFinish) {
            atUsers.clear();
        }
        if (isActiveMode) {
            ActiveModel.Active active = new ActiveModel.Active();
            active.name = selectedActive.getName();
            active.id = selectedActive.getId();
            // With no selection but both id and name supplied by the caller, those are returned
            // unchanged; any other case, a real selection included, removes a posted sticky
            // ActiveEvent.
            if (TextUtils.isEmpty(active.name) && TextUtils.isEmpty(active.id)
                    && !TextUtils.isEmpty(activeId) && !TextUtils.isEmpty(activeName)) {
                active.name = activeName;
                active.id = activeId;
            } else {
                if (EventBus.getDefault().getStickyEvent(ActiveEvent.class) != null) {// 清除粘性事件
                    EventBus.getDefault().removeStickyEvent(ActiveEvent.class);
                }
            }
            Bundle bundle = new Bundle();
            // The Active goes in a Bundle under "active", and that Bundle goes under the intent
            // extra "data".
            bundle.putSerializable("active", active);
            intent.putExtra("data", bundle);
        } else {

            // Friend mode returns atUsers under "atuser", empty if clearOnFinish was still true.
            intent.putExtra("atuser", atUsers);
        }

        AtFansActivity.this.setResult(RESULT_OK, intent);
        AtFansActivity.this.finish();

    }

    public void getActiveDatas() {
        // activeRequest stays non-null while in flight, which startRefresh reads as busy; both
        // callbacks reset it and end the refresh.
        activeRequest = new ActiveRequest(this, new ActiveCallback() {

            @Override
            public void onSuccess(BaseModel model) {
                activeRequest = null;
                pullListView.onRefreshComplete();
                if (model != null) {
                    // Each Active becomes a Members holding only id and name so the shared adapter
                    // can draw it; a null entry still adds an empty row.
                    displayFans.clear();
                    activeDatas = ((ActiveModel) model).datas.lists;
                    for (int i = 0; i < activeDatas.size(); i++) {
                        Members member = new Members();
                        ActiveModel.Active active = activeDatas.get(i);
                        if (active != null) {
                            member.id = active.id;
                            member.name = active.name;
                        }
                        displayFans.add(member);
                    }
                    // addBottomView is non-null only when the activity-mode header was built,
                    // which guards the three header views shown here.
                    if (TextUtils.equals("1", ((ActiveModel) model).datas.is_exist) && addBottomView != null) {
                        addBottomView.setVisibility(View.VISIBLE);
                        addTopView.setVisibility(View.VISIBLE);
                        initiateLayout.setVisibility(View.VISIBLE);
                    }

                    if (displayFans.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                activeRequest = null;
                pullListView.onRefreshComplete();
                // Failures are logged and toasted; the current list is left as it was.
                Log.i("FansActivity", "onError: " + e.getMessage());
                ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
            }
        }, "1");
        TaskExecutor.execute(activeRequest, new String[]{""});
    }

    /**
     * Draws friend rows and activity rows from one Members list; isActiveMode decides name format,
     * icon visibility and what a tap does.
     */
    class FansAdapter extends BaseAdapter {
        private ArrayList<Members> items = new ArrayList();

        public FansAdapter(ArrayList<Members> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Members member = (Members) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_atfans, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = member.name;
            String avatar = member.avatar;
            // Activity names are wrapped in # marks and friend names shown plain; a missing name
            // clears text left over from a recycled row.
            if (!TextUtils.isEmpty(name)) {
                if (isActiveMode) {
                    holder.nameView.setText("#" + name + "#");
                } else {
                    holder.nameView.setText(name);
                }
            } else {
                holder.nameView.setText("");
            }
            // isAt lives on the Members object, and allFans and displayFans hold the same objects,
            // so the checked state survives searching and clearing.
            if (member.isAt) {
                setCheckedIcon(holder);
            } else {
                setUncheckedIcon(holder);
            }
            holder.layoutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In activity mode a tap picks this activity and returns at once.
                    if (isActiveMode) {
                        ((TextView) v.findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.c_ff9800));
                        v.findViewById(R.id.ivTag).setVisibility(View.VISIBLE);
                        selectedActive = member;
                        onBackPressed();
                    } else {
                        // Unchecking removes the member from atUsers and clears isAt, keeping the
                        // two in step.
                        if (member.isAt) {
                            if (atUsers.contains(member)) {
                                atUsers.remove(member);
                            }
                            member.isAt = false;
                        } else {

                            // With ten users already chosen a new tap only toasts and returns
                            // before the list is redrawn.
                            if (atUsers.size() >= 10) {
                                ToastUtils.getInstance().showToast(mActivity, mActivity.getString(R.string.txt_at_friend));
                                return;
                            } else {
                                // The contains check keeps a member from being added twice.
                                if (!atUsers.contains(member)) {
                                    atUsers.add(member);
                                }
                                member.isAt = true;
                            }
                        }
                    }
                    notifyDataSetChanged();

                }
            });
            // The default head is set first so a recycled row does not show the previous avatar
            // while a new image loads.
            holder.avatarView.setImageResource(R.drawable.default_round_head);
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.loadImage(ImageUrlUtils.getImageUrl(avatar), holder.avatarView, R.drawable.default_round_head,
                        R.drawable.default_round_head);
            }
            // Activity rows hide both avatar and mention icon.
            if (isActiveMode) {
                holder.avatarView.setVisibility(View.GONE);
                holder.atIconView.setVisibility(View.GONE);
            } else {
                holder.avatarView.setVisibility(View.VISIBLE);
            }
            // The last row hides its bottom divider; with five items only position 4 does.
            if (position == items.size() - 1) {
                holder.bottomLineView.setVisibility(View.GONE);
            } else {
                holder.bottomLineView.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

        /**
         * Holds a row's child views, found once per inflated row and reused through the view tag.
         */
        public class ViewHolder {
            public TextView nameView;
            public TextView followView;
            public View lineView, bottomLineView;
            public ImageView avatarView;
            public RelativeLayout layoutView;
            public ImageView atIconView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tvName);
                followView = (TextView) view.findViewById(R.id.tvfollow);
                lineView = view.findViewById(R.id.line);
                bottomLineView = view.findViewById(R.id.line_bottom);
                avatarView = (ImageView) view.findViewById(com.evdaro.dance.R.id.avatar);
                layoutView = (RelativeLayout) view.findViewById(R.id.layout_fans);
                atIconView = (ImageView) view.findViewById(R.id.ivAt);
            }
        }

        /**
         * Shows the unselected mention icon.
         */
        private void setUncheckedIcon(ViewHolder holder) {
            holder.atIconView.setImageResource(R.drawable.ic_dancetype_n);
        }

        /**
         * Shows the selected mention icon.
         */
        private void setCheckedIcon(ViewHolder holder) {
            holder.atIconView.setImageResource(R.drawable.ic_dancetype_s);
        }


    }

    /**
     * Page sent to requestFollowers; startRefresh resets it to 1 and it rises only after a
     * non-empty result.
     */
    private int page = 1;
    private ArrayList<ActiveModel.Active> activeDatas = new ArrayList();
    /**
     * True while a follow request is in flight.
     */
    private boolean loading = false;
    /**
     * Cleared only by the finish button; decides whether onBackPressed empties atUsers.
     */
    private boolean clearOnFinish = true;
    /**
     * Set once from the "active" extra in onCreate and read by layout, adapter and result code
     * alike.
     */
    private boolean isActiveMode = false;

    private void requestFollowers() {
        // Calls made while a request is running are dropped without notice.
        if (!loading) {
            loading = true;
            Map<String, Object> map = new HashMap<>();
            map.put("page", page);
            map.put("suid", suid);
            RpcClient2.getInstance().request(this, RpcClient2.getApi().atFans(map),
                    new RpcCallback<ArrayList<Members>>() {

                        @Override
                        public void onSuccess(ArrayList<Members> result,
                                      RpcResponse.RequestInfo requestInfo) throws Exception {
                            loading = false;
                            pullListView.onRefreshComplete();
                            // A non-empty result is cached, then replaces both lists on page 1,
                            // which also empties atUsers, or extends them on later pages.
                            if (result != null && result.size() > 0) {
                                cacheFollowList(JSON.toJSONString(result));
                                if (page == 1) {
                                    atUsers.clear();
                                    displayFans.clear();
                                    displayFans.addAll(result);
                                    allFans.clear();
                                    allFans.addAll(result);
                                } else {
                                    displayFans.addAll(result);
                                    allFans.addAll(result);
                                }
                                adapter.notifyDataSetChanged();
                                page++;
                            } else {
                                // An empty first page shows the empty view; an empty later page
                                // changes nothing.
                                if (page == 1) {
                                    initEmptyView();
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error, int responseCode)
                                throws Exception {
                            // On failure loading is cleared so the next pull can retry, and the
                            // server's error text is toasted.
                            loading = false;
                            pullListView.onRefreshComplete();
                            ToastUtils.getInstance().showToast(error);
                        }
                    });
        }
    }
}
