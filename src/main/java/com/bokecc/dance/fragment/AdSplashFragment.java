/*
 * Shows a cached image splash ad with a countdown on a skip label, and sends a tap on the image to
 * a target screen chosen by the ad type. attachTo sets the close listener and ActiveModel before
 * adding the fragment. onCreateView then binds the views and calls setupViews, which either starts
 * the display or goes straight to the main screen. goToMain is used by the timer, the skip label
 * and the no-ad paths; it opens the main screen and calls onClose. The clicked and jumped flags
 * stop it from running after an image tap or a second time. onDestroy stops the timer and drops
 * any pending handler post.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SplashActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.requests.ParamsRequest;
import com.bokecc.dance.requests.ExposureRequest;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AdSplashFragment extends Fragment {

    @BindView(R.id.tv_to_index)
    TextView mTvToHome;

    @BindView(R.id.iv_ad)
    ImageView mIvAd;

    @BindView(R.id.ad_root)
    RelativeLayout mAdRoot;

    /**
     * Receives onClose when the ad ends, either from goToMain or after an image tap.
     */
    private AdFragment.AdListener closeListener;
    private CountDownTimer countDownTimer;
    /**
     * Holds the one-second delayed goToMain used when the ad has no time. onDestroy clears it.
     */
    private final Handler handler = new Handler();

    /**
     * Set by an image tap. goToMain does nothing while it is true, so the main screen does not
     * open over the ad's target. openTargetByType clears it for types that have no target.
     */
    private boolean clicked = false;
    private ActiveModel activeModel;
    private int screenWidth;
    private int screenHeight;

    private boolean jumped = false;

    public void setActiveModel(ActiveModel activeModel) {
        this.activeModel = activeModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ad, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Passing null removes every pending post, so a destroyed fragment never runs the delayed
        // goToMain.
        handler.removeCallbacksAndMessages(null);
    }

    public void setCloseListener(AdFragment.AdListener listener) {
        this.closeListener = listener;
    }

    /**
     * Unlike the web ad fragment, this one stores no activity and relies on getActivity() once
     * attached.
     */
    public static AdSplashFragment attachTo(Activity activity, int layout, ActiveModel activeModel, AdFragment.AdListener adListener) {

        AdSplashFragment fragment = AdSplashFragment.newInstance();
        fragment.setCloseListener(adListener);
        fragment.setActiveModel(activeModel);
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(layout, fragment, "AdSplashFragment");
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public static AdSplashFragment newInstance() {
        return new AdSplashFragment();
    }

    /**
     * ButterKnife.bind must run first, because everything below reads the three bound views. The
     * host is cast to SplashActivity. If that cast fails or the time is not a number, the
     * exception is printed and goToMain is not called, so the ad stays until the skip label is
     * tapped.
     */
    private void setupViews(View view) {
        ButterKnife.bind(this, view);
        try {
            screenWidth = ScreenUtils.getScreenWidth(getActivity());
            screenHeight = ScreenUtils.getScreenHeight(getActivity());
            if (activeModel != null) {
                if (((SplashActivity) getActivity()).isValidAd(activeModel)) {
                    //埋点
                    EventUtils.onEvent(getActivity(), "EVENT_AD_SPLASH_DISPLAY");

                    mTvToHome.setVisibility(View.VISIBLE);
                    mAdRoot.setVisibility(View.VISIBLE);
                    LogUtils.log("cache_ad"," ad =" + activeModel.getShow_time());
                    // Loads the image as a bitmap sized to the screen and caches the source data
                    // on disk. The ImageView stays empty until onResourceReady runs.
                    Glide.with(GlobalApplication.getAppContext())
                            .load(ImageUrlUtils.getImageUrl(activeModel.getHome_screen())).asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>(screenWidth, screenHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mIvAd.setImageBitmap(resource);
                        }
                    });

                    // The return leaves setupViews before reportShow, the config save and the
                    // listener setup below. In this case the skip label and the image do not
                    // respond to taps during the one-second wait.
                    if (TextUtils.isEmpty(activeModel.getTime())) {
                        // 出现时间为空
                        // 默认时间为1s
                        // 优化splash体验，如果ad_time为空的话，默认为1s
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                goToMain();
                            }
                        }, 1000);
                        return;
                    } else {
                        // The time is in seconds. For example, "3" gives 3000 ms with a tick every
                        // 500 ms: with 2500 ms left the label shows 3, and with 400 ms left it
                        // shows 1.
                        countDownTimer = new CountDownTimer(Integer.parseInt(activeModel.getTime()) * 1000, 500) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int tick = (int) (millisUntilFinished / 1000) + 1;
                                Log.d("guide_tick", "tick = " + tick);
                                mTvToHome.setText("跳过   " + tick);
                            }

                            @Override
                            public void onFinish() {
                                Log.d("guide_tick", "tick = 0");
                                goToMain();
                            }
                        };
                        countDownTimer.start();

                    }
                    // Sent only on the countdown path, after the timer has started.
                    reportShow();

                    // save and update
                    PrefUtils.setAdConfig(getActivity(), ((SplashActivity) getActivity()).loadOrUpdateConfig(activeModel));
                } else {
                    // An ad that SplashActivity rejects, or a missing model, goes to the main
                    // screen at once with no display or report.
                    goToMain();
                }
            } else {
                goToMain();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancelling stops onFinish from calling goToMain a second time, although the jumped flag
        // would also block that.
        mTvToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "EVENT_AD_SPLASH_SKIP");

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                goToMain();
            }
        });

        // clicked is set before anything else so that goToMain, from the timer or any other path,
        // stays inert while the target opens. With type "7", openTargetByType clears clicked and
        // calls goToMain, which sets jumped and calls onClose. The !jumped check below then skips
        // a second onClose.
        mIvAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                if (activeModel != null) {
                    //埋点
                    EventUtils.onEvent(getActivity(), "EVENT_AD_SPLASH_CLICK", activeModel.getType());
                    openTargetByType();

                    //进行点击上报
                    Map<String, String> params = new HashMap<>();
                    params.put("oid", activeModel.getId());
                    params.put("type", "10");
                    params.put("vpara", "3");
                    params.put("source", "开屏页");
                    reportClick(params);

                    if (closeListener != null && !jumped) {
                        closeListener.onClose();
                    }
                }
            }
        });
    }

    /**
     * Picks the target screen from the type string, passing activeModel.getVal() as the id, URL or
     * module. Types "7" and unknown values fall back to the main screen. Every branch ends by
     * finishing the host activity.
     */
    private void openTargetByType() {
        if ("1".equals(activeModel.getType())) {
            // tiny_video
            Intent intent = new Intent(getActivity(), DancePlayLiteTinyActivity.class);
            intent.putExtra("id", activeModel.getVal());
            intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", true);
            intent.putExtra("source", "开屏页");
            intent.putExtra("clientmoudle", "开屏小视频");
            startActivity(intent);
        } else if ("2".equals(activeModel.getType())) {
            // mp3
            openMp3Page(activeModel, "音乐扎堆", "FROM_TYPE_MESSAGE_FEATURED_SPLASH_MP3", "2");
        } else if ("3".equals(activeModel.getType())) {
            // h5
            String url = activeModel.getVal();
            try {
                // A URL without "?" gets "?source=" appended, and one with "?" gets "&source=".
                // Then come the encoded source label, client_module=H5 and the common request
                // parameters. If encoding throws, the web view is not opened, but the activity is
                // still finished.
                url = url + (url.contains("?") ? "&source=" : "?source=") + URLEncoder.encode("开屏页", "utf-8") + "&client_module=" + URLEncoder.encode("H5", "utf-8") + "&" + RequestParams.getCommonParams();
                IntentUtils.openWebView(getActivity(), activeModel.getTitle(), url, "", true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if ("4".equals(activeModel.getType())) {
            // module
            IntentUtils.openModule(getActivity(), activeModel.getVal(), 29, true);
        } else if ("5".equals(activeModel.getType())) {
            // theme
            openFeaturedPage(activeModel, "专题扎堆页", "FROM_TYPE_MESSAGE_FEATURED_SPLASH_THEME");
        } else if ("6".equals(activeModel.getType())) {
            // featured
            openMp3Page(activeModel, "精选页", "FROM_TYPE_MESSAGE_FEATURED_SPLASH", "6");
        } else if ("7".equals(activeModel.getType())) {
            // placeholder
            clicked = false;
            goToMain();
        } else {
            clicked = false;
            goToMain();
        }
        // Runs for every type, including "7".
        getActivity().finish();
    }

    /**
     * Builds a TinyMp3ItemModel from the ad's val and title. showType tells the types "2" and "6"
     * callers apart.
     */
    private void openMp3Page(ActiveModel activeModel, String pageName, String fromType, String showType) {
        TinyMp3ItemModel tinyMp3ItemModel = new TinyMp3ItemModel();
        tinyMp3ItemModel.setId(activeModel.getVal());
        tinyMp3ItemModel.setFromType(fromType);
        tinyMp3ItemModel.setName(activeModel.getTitle());
        tinyMp3ItemModel.setShowType(showType);
        IntentUtils.startTinyMp3Activity(getActivity(), tinyMp3ItemModel, "开屏广告页", pageName, true);
    }

    /**
     * Same model as openMp3Page but with no showType, and it opens the theme activity.
     */
    private void openFeaturedPage(ActiveModel activeModel, String pageName, String fromType) {
        TinyMp3ItemModel tinyMp3ItemModel = new TinyMp3ItemModel();
        tinyMp3ItemModel.setId(activeModel.getVal());
        tinyMp3ItemModel.setFromType(fromType);
        tinyMp3ItemModel.setName(activeModel.getTitle());
        IntentUtils.startTinyMp3ThemeActivity(getActivity(), tinyMp3ItemModel, "开屏广告页", pageName, true);
    }

    private void showPlaceholder() {

    }

    /**
     * Wraps the map in a ParamsRequest and runs it through TaskExecutor. Exceptions are printed
     * and swallowed, so a failed report never affects the tap handling.
     */
    public static void reportClick(Map<String, String> maps) {
        try {
            ParamsRequest params = new ParamsRequest(maps);
            TaskExecutor.execute(params, new String[]{""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same oid and vpara as the click report in the image handler, but a different type
     * value, and sends through ExposureRequest.
     */
    private void reportShow() {
        Map<String, String> params = new HashMap<>();
        params.put("oid", activeModel.getId());
        params.put("type", "11");
        params.put("vpara", "3");
        ExposureRequest.send(params);
    }

    /**
     * Opens MainActivity at most once, and only when no image tap is pending and the fragment is
     * attached. It leaves finishing the host to whatever handles onClose.
     */
    private void goToMain() {
        if (!clicked && !jumped && getActivity() != null) {
            jumped = true;
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.putExtra("uid", AccountManager.getUserId());
            startActivity(i);

            if (closeListener != null) {
                closeListener.onClose();
            }
        }

    }

}
