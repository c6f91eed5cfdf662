/*
 * Drives the account tab: it shows the user's avatar and name or a not-logged-in prompt, a point
 * balance, and entries for favourites, downloads, watch history, settings and points. Every entry
 * except settings checks AccountManager.isLogin() and, when logged out, starts a WeixinLogin with
 * mHandler instead of opening its screen. The login outcome comes back as a message on mHandler,
 * where code 1 sends login broadcasts, fetches points and redraws the header, and -1 and -2 show a
 * failure toast. WxLoginReceiver is registered in onCreateView and unregistered in onDestroyView,
 * and it routes a broadcast into onActivityResult, which passes it to the current login helper.
 */
package com.bokecc.dance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.social.ThirdPartyLogin;
import com.bokecc.basic.social.WeixinLogin;
import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.ixdatia.datasdk.model.Point;

public class MineFragment extends BaseFragment {

    private static final String TAG = MineFragment.class.getSimpleName();
    /**
     * Set in onAttach and used as the context for login helpers, toasts, dialogs, broadcasts and
     * receiver registration.
     */
    private Activity mActivity;
    /**
     * The most recent login helper, replaced on every login attempt; it stays null until the first
     * attempt, so onActivityResult forwards nothing before then.
     */
    private ThirdPartyLogin mLoginHelper;
    /**
     * Created in registerWxLoginReceiver; the same instance must be passed to unregisterReceiver.
     */
    private WxLoginReceiver mWxLoginReceiver;
    @BindView(R.id.avatar)
    ImageView mUserAvatar;
    @BindView(R.id.tv_user_name)
    TextView mUserName;
    @BindView(R.id.tv_no_login)
    TextView mNoLogin;
    @BindView(R.id.layout_my_collect)
    LinearLayout mMyCollect;
    @BindView(R.id.layout_my_download)
    LinearLayout mMyDowanload;
    @BindView(R.id.layout_watch_history)
    LinearLayout mWatchHistory;
    @BindView(R.id.layout_set)
    LinearLayout mSet;
    @BindView(R.id.layout_my_point)
    LinearLayout mMyPoint;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.layout_header)
    RelativeLayout mRlHeaderLayout;
    @BindView(R.id.tv_point)
    TextView mTvPoint;

    /**
     * Last point data returned by loadPoint, null until a request succeeds; cent feeds the label,
     * and url or content decide what tapping the points row does.
     */
    private Point mPoint;


    /**
     * Receives login result codes from each WeixinLogin created here: 1 is success, -1 is an error
     * and -2 is a cancel.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code is relayed to the app-wide handler first, even codes this switch ignores,
            // so other screens see the same result.
            if (GlobalApplication.LoginHandler != null) {
                GlobalApplication.LoginHandler.sendEmptyMessage(msg.what);
            }
            switch (msg.what) {
                case 1:
                    Log.v("", "finish");
                    ToastUtils.getInstance().showToast("登录成功", Toast.LENGTH_SHORT);
                    // Three broadcasts announce the login change to other receivers, and the last
                    // one carries login_type "2" as an extra.
                    Intent temp = new Intent("com.bokecc.dance.logoutorlogin");
                    mActivity.sendBroadcast(temp);
                    Intent temp2 = new Intent("com.evdaro.dance.refreshhome");
                    mActivity.sendBroadcast(temp2);
                    Intent temp3 = new Intent("com.bokecc.dance.login");
                    temp3.putExtra("login_type", "2");
                    mActivity.sendBroadcast(temp3);
                    // loadPoint is asynchronous, so the new balance appears only when its response
                    // arrives; updateUserInfo runs at once with the new account.
                    loadPoint();
                    updateUserInfo();
                    break;
                // Error and cancel are handled the same way and both show login_failed2.
                case -1:
                    Log.v("", "error");
                    Toast.makeText(mActivity, R.string.login_failed2, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Log.v("", "cancel");
                    Toast.makeText(mActivity, R.string.login_failed2, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };


    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * ButterKnife.bind must run before initView and initPointView, because both read the bound
     * view fields; the receiver registered here is removed in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ButterKnife.bind(this, view);

        initView();
        initPointView();
        registerWxLoginReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterWxLoginReceiver();
    }

    /**
     * Left empty; point data is requested only from the login-success branch of mHandler.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending login messages so that none reaches handleMessage after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Also reached from WxLoginReceiver with request and result codes 0; without a login helper
     * the result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLoginHelper != null) {
            mLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // the tab shown again: the account may have changed meanwhile (a login on another screen)
        if (!hidden) {
            updateUserInfo();
        }
    }


    /**
     * Sets the static header and wires the row clicks; favourites, downloads, history and points
     * share the same login gate, and settings opens without one.
     */
    private void initView() {

        tvTitle.setText("我的");
        updateUserInfo();
        mTvBack.setVisibility(View.INVISIBLE);
        mMyCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AccountManager.isLogin()) {
                    mLoginHelper = new WeixinLogin(mActivity, mHandler);
                    mLoginHelper.share(true);
                } else {
                    ActivityNavigator.openMyCollect(mActivity);
                }
            }
        });
        mMyDowanload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AccountManager.isLogin()) {
                    mLoginHelper = new WeixinLogin(mActivity, mHandler);
                    mLoginHelper.share(true);
                } else {
                    ActivityNavigator.openMyDownload(mActivity);
                }
            }
        });
        mWatchHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AccountManager.isLogin()) {
                    mLoginHelper = new WeixinLogin(mActivity, mHandler);
                    mLoginHelper.share(true);
                } else {
                    ActivityNavigator.openWatchHistory(mActivity);
                }
            }
        });
        mSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.openSetting(mActivity);
            }
        });
        // The points row uses DebounceClickListener and keeps its super.onClick call before the
        // login check.
        mMyPoint.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (!AccountManager.isLogin()) {
                    mLoginHelper = new WeixinLogin(mActivity, mHandler);
                    mLoginHelper.share(true);
                } else {
                    // A url takes precedence and opens a web page; otherwise a non-empty content
                    // is shown as a toast; with no data loaded, or both fields empty, the tap does
                    // nothing.
                    if (mPoint != null) {
                        if (!TextUtils.isEmpty(mPoint.url)) {
                            ActivityNavigator.openWebView(mActivity, "积分", mPoint.url, null);
                        } else if (!TextUtils.isEmpty(mPoint.content)) {
                            Toast.makeText(getActivity(), mPoint.content, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Only draws the label from the current state and does not request data, so a logged-in user
     * sees the layout's own text until loadPoint succeeds.
     */
    private void initPointView() {

        updatePoint();
    }

    /**
     * Redraws the header for the current account and reassigns the header click listener on each
     * call, so the newest listener replaces the old one.
     */
    private void updateUserInfo() {

        if(AccountManager.isLogin()) {
            final int defAvatarRes = R.drawable.default_round_head;
            // The default head is set first so it shows while the avatar loads, and the callback
            // then replaces it with the downloaded bitmap.
            mUserAvatar.setImageResource(defAvatarRes);
            ImageLoader.loadBitmap(ImageUrlUtils.getImageUrl(AccountManager.getAvatar()), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap avatar) {
                    mUserAvatar.setImageBitmap(avatar);
                }
            });

            mUserName.setText(AccountManager.getName());
            mUserName.setVisibility(View.VISIBLE);
            mNoLogin.setVisibility(View.GONE);
        } else {
            mUserAvatar.setImageResource(R.drawable.default_round_head);
            mUserName.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.VISIBLE);
        }
        mRlHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already logged in, a confirmation dialog appears first; only its positive
                // button starts a new login, and the negative button just closes it.
                if (AccountManager.isLogin()) {
                    DialogUtils.createDialog(mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            mLoginHelper = new WeixinLogin(mActivity, mHandler);
                            mLoginHelper.share(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    }, "", "确定要重新登录吗?", "确定", "取消");
                } else {
                    mLoginHelper = new WeixinLogin(mActivity, mHandler);
                    mLoginHelper.share(true);
                }
            }
        });
    }

    private void registerWxLoginReceiver() {
        mWxLoginReceiver = new WxLoginReceiver();

        IntentFilter wxLoginFilter = new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        mActivity.registerReceiver(mWxLoginReceiver, wxLoginFilter);
    }

    private void unregisterWxLoginReceiver() {
        mActivity.unregisterReceiver(mWxLoginReceiver);
    }

    /**
     * Requests the balance for the current user id; only success is handled, so a failed request
     * leaves mPoint and the label unchanged.
     */
    public void loadPoint() {
        ApiManager.getInstance().request(ApiManager.getBasicService2().getPoint(AccountManager.getUserId()), new ResultListener<Point>(){

            @Override
            public void onSuccess(Point point, PageCallback.PageInfo pageInfo) throws Exception {
                super.onSuccess(point, pageInfo);
                mPoint = point;
                updatePoint();
            }
        });
    }

    /**
     * Logged out shows the login prompt; logged in with cent "120" shows "120积分"; an empty cent or
     * no data keeps the previous text, and the colour is set in every case.
     */
    private void updatePoint(){
        if (!AccountManager.isLogin()) {
            mTvPoint.setText("登录查看");
        } else {
            if (mTvPoint != null && mPoint != null) {
                if (!TextUtils.isEmpty(mPoint.cent)) {
                    mTvPoint.setText(mPoint.cent + "积分");
                }
            }
        }
        mTvPoint.setTextColor(Color.parseColor("#ff5050"));
    }

    // Forwards the WeChat login result to the login helper
    class WxLoginReceiver extends BroadcastReceiver {

        /**
         * Passes the broadcast intent as result data so the login helper receives it as if it were
         * an activity result.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            MineFragment.this.onActivityResult(0, 0, intent);
        }
    }
}
