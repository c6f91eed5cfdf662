/*
 * Runs the launch screen, which decides from a server-fetched configuration whether to show an
 * image, video or web-page ad before opening the main screen. onCreate records install state. If a
 * network is available it chains an A/B start request into the ad configuration request; offline
 * it waits half a second and leaves. For image and video ads the configured music and sticker ids
 * are fetched in parallel, and the fields startMp3Id, startStickerId, startMp3Item and
 * startStickerItem coordinate the two replies so the ad fragment is attached once both have
 * settled. Skipped or failed routes end in goToMain, which opens either a profile web page or
 * MainActivity and finishes this activity.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcConstants;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.AppConfig;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.AdFragment;
import com.bokecc.dance.fragment.AdH5Fragment;
import com.bokecc.dance.fragment.AdSplashFragment;
import com.bokecc.dance.fragment.AdVideoSplashFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.app.SplashApiClient;
import com.ixdatia.datasdk.model.ABStartModel;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.common.UmLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * Also acts as the AdListener passed to the image ad fragment, so that fragment's close callback
 * ends this activity through onClose.
 */
public class SplashActivity extends UmengNotifyClickActivity implements AdFragment.AdListener {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private FrameLayout contentLayout;
    private ImageView shoufaImage;
    private ImageView loadingImage;
    private AdVideoSplashFragment adVideoFragment;
    private AdH5Fragment adH5Fragment;
    /**
     * Static, so the last screen type received survives into later instances of this activity
     * until the next ad reply overwrites it.
     */
    private static String sScreenType = "";
    private Activity activity;
    private Handler handler;

    // new user
    private boolean isNewUser;
    /**
     * Set only when no install date was stored before this launch; used by goToMain to decide
     * whether to open the profile page.
     */
    private boolean isFreshInstall;
    /**
     * Time of the last unconfirmed back press, in milliseconds; zero means no press is pending.
     */
    private long lastBackPressTime;
    /**
     * Ad configuration from the server; stays null until requestActiveAd succeeds, and
     * startVideoFragment and startImageFragment may overwrite its effect and music ids.
     */
    private ActiveModel activeModel = null;

    /**
     * Music id requested for the current ad; set back to null once the music is known to be
     * unusable, which tells the sticker callback it need not wait for music.
     */
    private String startMp3Id = null;
    /**
     * Sticker id requested for the current ad; cleared to null when the sticker proves unusable,
     * so the music callback stops waiting for it.
     */
    private String startStickerId = null;
    private TinyMp3ItemModel startMp3Item = null;
    private TinyVideoStickerModel startStickerItem = null;
    /**
     * Chooses which fragment the shared music and sticker callbacks attach: the image ad when
     * true, the video ad when false.
     */
    private boolean isImageAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // checkFirstInstall must run before checkNewUser, because checkNewUser stores today's
        // install date when none exists; in the other order checkFirstInstall would always return
        // false.
        isFreshInstall = checkFirstInstall();
        isNewUser = checkNewUser();
        // Shares the fresh-install flag with the request layer through a static field, so later
        // requests in this process can see it.
        RpcConstants.isFreshInstall = isFreshInstall;

        handler = new Handler();
        activity = this;
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        shoufaImage = (ImageView) findViewById(R.id.iv_shoufa);
        shoufaImage.setVisibility(View.GONE);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // Looks up a string resource and reads static app fields; any exception here only hides
        // the optional logo and never stops the launch.
        try {
            String shoufaVersion = getResources().getString(R.string.shoufa_version);
            if (!TextUtils.isEmpty(GlobalApplication.umeng_channel)
                    && !TextUtils.isEmpty(AppConfig.shoufaVersion)
                    && AppConfig.shoufaVersion.equals(shoufaVersion)) {
                if (GlobalApplication.umeng_channel.equals("huawei")) {
                    shoufaImage.setImageResource(R.drawable.icon_huawei_logo);
                    shoufaImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingImage.setVisibility(View.VISIBLE);

        // With no network the ad requests are skipped entirely and the app moves on after the 500
        // ms delay in jumpAfterDelay.
        if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            requestAbStart();
        } else {
            jumpAfterDelay();
        }
    }

    /**
     * 视频广告
     */
    private void showVideoAd(ActiveModel activeModel, boolean currentStickerExist) {
        try {
            adVideoFragment = AdVideoSplashFragment.newInstance(activeModel);
            // The ad is attached only when the fragment reports itself ready and a sticker was
            // confirmed; otherwise the user goes straight to the main screen.
            if (adVideoFragment.isAdReady(activeModel, this) && currentStickerExist) {
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(R.id.ll_container, adVideoFragment, TAG);
                // The commit comes from network callbacks that may arrive after the activity saved
                // its state, which a plain commit would reject with an exception.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                goToMain();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片广告
     */
    private void showSplashAd(ActiveModel activeModel) {
        try {
            AdSplashFragment.attachTo(this, R.id.ll_container, activeModel, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * H5广告页
     */
    private void showH5Ad(ActiveModel activeModel) {
        try {
            adH5Fragment = AdH5Fragment.attachTo(this, R.id.ll_container, activeModel,
                    new AdH5Fragment.OnAdFinishListener() {

                        @Override
                        public void onAdFinished() {
                            // If the fragment is no longer attached, its own navigation cannot be
                            // used, so the activity falls back to goToMain.
                            if (adH5Fragment.isAdded()) {
                                adH5Fragment.jumpToHome(SplashActivity.this);
                            } else {
                                goToMain();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理推送消息
     */
    @Override
    public void onMessage(Intent intent) {
        // A null intent is ignored and is not passed to the superclass handler.
        if (intent != null) {
            super.onMessage(intent);
            String message = intent.getStringExtra("body");
            UmLog.i(TAG, message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms: a first press at t=0 stores the time and shows a
        // toast, a second at t=1500 exits, while one at t=2500 only restarts the window.
        if (lastBackPressTime != 0 && System.currentTimeMillis() - lastBackPressTime <= 2000) {
            try {
                // Stops the ad fragments' countdowns before leaving so they do not fire navigation
                // after the user has chosen to exit.
                if (adVideoFragment != null) {
                    adVideoFragment.cancelCountdown();
                }
                if (adH5Fragment != null) {
                    adH5Fragment.cancelTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.getInstance().showToast((Context) this, "再按一次退出程序");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (activeModel != null && "4".equals(activeModel.getScreen_type())
                && KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_HOME == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventUtils.onPause(this);
    }

    @Override
    public void onClose() {
        // Closing the image ad ends the splash activity without calling goToMain itself.
        finish();
    }

    @Override
    public void onSeeMore() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onOver() {
    }

    public void onError() {
    }

    @Override
    public void onViewCreate() {
    }

    @Override
    public void onNoWifiClick() {
    }

    private void requestAbStart() {
        // Every outcome of this request, including success with an empty body, failure and error,
        // continues to requestActiveAd, so the ad configuration is always requested next.
        SplashApiClient.getInstance(RequestParams.getParams()).getBasicService().getSplashABStart()
                .enqueue(new ApiCallback<com.ixdatia.datasdk.model.ABStartModel>() {
                    @Override
                    public void onSuccess(Call<BaseModel<ABStartModel>> call, BaseModel<com.ixdatia.datasdk.model.ABStartModel> model) {
                        LogUtils.debug(TAG, "getABStartApi onCResponse");
                        if (model != null && model.getDatas() != null) {
                            // The A/B tag and flag are saved only when non-empty, so an empty
                            // reply leaves the previously stored values in place.
                            if (!TextUtils.isEmpty(model.getDatas().getAbtag())) {
                                PrefUtils.saveAbtag(GlobalApplication.getAppContext(), model.getDatas().getAbtag());
                            }
                            if (!TextUtils.isEmpty(model.getDatas().getFlag())) {
                                PrefUtils.saveFlag(GlobalApplication.getAppContext(), model.getDatas().getFlag());
                            }
                            requestActiveAd();
                        } else {
                            requestActiveAd();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<ABStartModel>> call, Throwable throwable) {
                        LogUtils.debug(TAG, "getABStartApi onCFailure");
                        requestActiveAd();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        LogUtils.debug(TAG, "getABStartApi errorMessage");
                        requestActiveAd();
                    }
                });
    }


    /**
     * 获取该用户的广告配置
     */
    private void requestActiveAd() {
        SplashApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getScreenHome().enqueue(new ApiCallback<ActiveModel>() {
            @Override
            public void onSuccess(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> response) {
                // The reply is stored in the field because later steps (goToMain, onKeyDown and
                // the fragment starters) read it from there.
                activeModel = response.getDatas();
                if (activeModel == null || TextUtils.isEmpty(activeModel.getScreen_type())) {
                    goToMain();
                    return;
                }

                LogUtils.debug(TAG, "ad_test ad =" + sScreenType);
                sScreenType = activeModel.getScreen_type();
                // "1" and "2" first fetch the ad's music and sticker resources; "3" shows the
                // web-page ad only to users checkDewUser did not mark as new; "0" and any unknown
                // value skip the ad after a short delay.
                switch (sScreenType) {
                    case "1":
                        // 显示图片广告
                        handleImageAd(activeModel);
                        break;
                    case "2":
                        // 显示视频广告
                        handleVideoAd(activeModel);
                        break;
                    case "3":
                        // 外部链接H5页
                        // 判断是否为新用户
                        if (isNewUser) {
                            jumpAfterDelay();
                        } else {
                            showH5Ad(activeModel);
                        }
                        break;
                    case "0":
                    default:
                        // 跳过启动页
                        contentLayout.setVisibility(View.VISIBLE);
                        jumpAfterDelay();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                LogUtils.debug(TAG, "ad_load_error:" + message);
                // Any failure to load the configuration goes straight to the main screen without
                // the 500 ms delay.
                goToMain();
            }

            @Override
            public void onFailure(Call<BaseModel<ActiveModel>> call, Throwable throwable) {
                LogUtils.debug(TAG, "ad_load_error :  onCFailure");
                goToMain();
            }
        });
    }

    private void jumpAfterDelay() {
        // The fixed 500 ms delay keeps the splash visible briefly on paths that show no ad.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 跳过启动页，显示内容
                goToMain();
            }
        }, 500);
    }

    private void goToMain() {
        // The profile page is opened only on a fresh install whose profile is not completed and
        // whose ad config carries a show URL; it is then marked as shown so later launches go to
        // MainActivity.
        if (isFreshInstall && !PrefUtils.isProfileCompleted(SplashActivity.this)
                        && activeModel != null && !TextUtils.isEmpty(activeModel.getShow_url())) {
            ActivityNavigator.openWebView(SplashActivity.this, "完善资料", activeModel.getShow_url(), null);
            PrefUtils.setProfileShown(SplashActivity.this);
        } else {
            // 跳过启动页，显示内容
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("uid", AccountManager.getUserId());
            startActivity(intent);
        }
        // The splash finishes on both branches, so back navigation never returns to it.
        finish();
    }

    /**
     * 这里缓存的是广告总曝光次数
     */
    private List<ActiveModel> loadCachedAdConfig() {
        List<ActiveModel> models;
        String localAdConfig = PrefUtils.getAdConfig(SplashActivity.this);
        LogUtils.info(TAG, "ad_config=" + localAdConfig);
        if (!TextUtils.isEmpty(localAdConfig)) {
            // Gson returns null for input such as the JSON literal null; both that case and an
            // empty preference yield an empty list, so callers never get null.
            models = new Gson().fromJson(localAdConfig, new TypeToken<List<ActiveModel>>() {
            }.getType());
            if (models == null) {
                models = new ArrayList<>();
            }
        } else {
            models = new ArrayList<>();
        }
        return models;
    }

    /**
     * 更新曝光次数的广告配置
     */
    public String loadOrUpdateConfig(ActiveModel adModel) {
        List<ActiveModel> models = loadCachedAdConfig();
        // 判断是否已存在
        boolean isExist = false;
        for (ActiveModel model : models) {
            // Matching is by id, and adModel.getId() must be non-null or the comparison throws.
            if (adModel.getId().equals(model.getId())) {
                isExist = true;
                // The count rises only when the incoming model's displayed count is no greater
                // than the cached entry's show_time and the incoming show_time is non-zero; e.g.
                // incoming count 0, cached show_time 3 and cached count 1 gives cached count 2.
                if (adModel.getDisplayedCount() <= model.getShow_time() && adModel.getShow_time() != 0) {
                    model.setDisplayedCount(model.getDisplayedCount() + 1);
                }
            }
        }
        // 不存在则添加
        if (!isExist) {
            models.add(adModel);
        }
        // 超过2条时移除最早的一条
        if (models.size() > 2) {
            models.remove(0);
        }
        return new Gson().toJson(models);
    }

    /**
     * 检查本地广告是否有效
     */
    public boolean isValidAd(ActiveModel adModel) {
        // 为0则可以无限展现
        if (adModel.getShow_time() == 0) {
            return true;
        }
        List<ActiveModel> models = loadCachedAdConfig();
        if (models != null) {
            for (ActiveModel model : models) {
                if (adModel.getId().equals(model.getId())) {
                    // 判断曝光次数是否超过设定值
                    if (model.getDisplayedCount() + 1 >= adModel.getShow_time()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean checkNewUser() {
        // Starts as true, so a launch with no stored install date counts as new.
        boolean isNewUser = true;
        // 获取安装日期
        String installDate = PrefUtils.getInstallDate(SplashActivity.this);
        // 若为空则设置为当天
        if (TextUtils.isEmpty(installDate)) {
            LogUtils.debug(TAG, "是新安装用户");
            PrefUtils.setInstallDate(SplashActivity.this, TimeUtils2.getToday());
        } else {
            // 取出上次启动日期
            String lastDate = PrefUtils.getLastDate(SplashActivity.this);
            // With an install date present but no stored last date, the user counts as old; this
            // method only reads the last date and never writes it.
            if (TextUtils.isEmpty(lastDate)) {
                LogUtils.debug(TAG, "是老用户");
                isNewUser = false;
            } else {
                // If parsing fails, day stays -1, which passes the <= 7 test below, so an
                // unreadable date counts as a new user.
                int day = -1;
                try {
                    day = TimeUtils2.daysBetween(new Date(), TimeUtils2.parseDate(lastDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The 7-day window decides whether screen type "3" shows the web-page ad or skips
                // it.
                if (day <= 7) {
                    LogUtils.debug(TAG, "是7天内新用户 ：" + day);
                } else {
                    LogUtils.debug(TAG, "不是7天内新用户");
                    isNewUser = false;
                }
            }
        }
        return isNewUser;
    }

    private boolean checkFirstInstall() {
        // 返回是否第一次安装
        boolean isFreshInstall = false;
        // 获取安装日期
        String installDate = PrefUtils.getInstallDate(SplashActivity.this);
        // Only an empty stored install date marks a fresh install; checkNewUser writes that date
        // later in the same onCreate.
        if (TextUtils.isEmpty(installDate)) {
            LogUtils.debug(TAG, "是新安装用户");
            isFreshInstall = true;
        }
        return isFreshInstall;
    }

    /**
     * 获取音乐信息，与效果都返回后显示广告页
     */
    private void requestMp3Info(String mp3Id) {
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().lite_mp3_info(mp3Id, "")
                .enqueue(new ApiCallback<TinyMp3ItemModel>() {
                    @Override
                    public void onSuccess(Call<BaseModel<TinyMp3ItemModel>> call, BaseModel<TinyMp3ItemModel> model) {
                        startMp3Item = model.getDatas();

                        // A missing item or id counts as unusable music, like a failed request.
                        if (startMp3Item == null || startMp3Item.getId() == null) {
                            onMp3Unavailable();
                            return;
                        }
                        // With no sticker requested, the music alone is enough to continue, and
                        // the fragment is started on the handler's thread.
                        if (startStickerId == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean currentStickerExist = applyStickerTheme();
                                    if (isImageAd) {
                                        startImageFragment(currentStickerExist);
                                    } else {
                                        startVideoFragment(currentStickerExist);
                                    }
                                }
                            });
                        } else if (startStickerItem != null) {
                            // 保证视频素材也返回后，才用来预览
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean currentStickerExist = applyStickerTheme();
                                    if (isImageAd) {
                                        startImageFragment(currentStickerExist);
                                    } else {
                                        startVideoFragment(currentStickerExist);
                                    }
                                }
                            });
                        } else {
                            // 素材无法使用
                            onMp3Unavailable();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<TinyMp3ItemModel>> call, Throwable throwable) {
                        // 素材无法使用
                        onMp3Unavailable();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        // 素材无法使用
                        onMp3Unavailable();
                    }
                });
    }

    /**
     * Mp3 不可用时回调，清空startMp3Id，防止二次使用
     */
    private void onMp3Unavailable() {
        // Clearing the id tells requestStickerInfo's callback not to wait for music, so only one
        // of the two callbacks ends up starting the fragment.
        startMp3Id = null;
        // With no sticker pending, the fragment starts at once with currentStickerExist true; if
        // the sticker is still outstanding, nothing happens and its callback takes over.
        if (startStickerId == null) {
            if (isImageAd) {
                startImageFragment(true);
            } else {
                startVideoFragment(true);
            }
        } else if (startStickerItem != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean currentStickerExist = applyStickerTheme();
                    if (isImageAd) {
                        startImageFragment(currentStickerExist);
                    } else {
                        startVideoFragment(currentStickerExist);
                    }
                }
            });
        }
    }

    /**
     * 检查主题文件是否已存在于本地，存在则设置效果路径
     */
    private boolean applyStickerTheme() {
        boolean currentStickerExist = false;
        if (startStickerItem != null) {
            String themeUrl = startStickerItem.getTheme_url();
            String id = startStickerItem.getId();
            if (!TextUtils.isEmpty(themeUrl)) {
                // The file name is the id, an underscore and the last URL segment; for id "12" and
                // a URL ending in "x.zip", the path is the sticker directory followed by
                // "12_x.zip".
                String[] split = themeUrl.split("/");
                String name = split[split.length - 1];
                String filename = id + "_" + name;
                String filePath = FileUtils.getStickerDir() + filename;
                // Only a file already on disk counts: nothing is downloaded here, and a missing
                // file leaves currentStickerExist false.
                boolean isSticker = FileUtils.isFileExist(filePath);
                if (isSticker) {
                    startStickerItem.setEffect(FileUtils.getStickerDir() + filename);
                    currentStickerExist = true;
                }
            }
        }
        return currentStickerExist;
    }

    /**
     * 获取效果
     */
    private void requestStickerInfo(String stickerId) {
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getStickerInfo(stickerId)
                .enqueue(new ApiCallback<TinyVideoStickerModel>() {
                    @Override
                    public void onSuccess(Call<BaseModel<TinyVideoStickerModel>> call, BaseModel<TinyVideoStickerModel> model) {
                        startStickerItem = model.getDatas();

                        if (startStickerItem != null && startStickerItem.getId() != null) {
                            // No music was requested, or its id was already cleared as unusable,
                            // so the sticker alone completes the pair.
                            if (startMp3Id == null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean currentStickerExist = applyStickerTheme();
                                        if (isImageAd) {
                                            startImageFragment(currentStickerExist);
                                        } else {
                                            startVideoFragment(currentStickerExist);
                                        }
                                    }
                                });
                            } else if (startMp3Item != null) {
                                // 保证音乐也返回后，才用来预览
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean currentStickerExist = applyStickerTheme();
                                        if (isImageAd) {
                                            startImageFragment(currentStickerExist);
                                        } else {
                                            startVideoFragment(currentStickerExist);
                                        }
                                    }
                                });
                            }
                        } else {
                            onStickerUnavailable();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<TinyVideoStickerModel>> call, Throwable throwable) {
                        onStickerUnavailable();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        onStickerUnavailable();
                    }
                });
    }

    /**
     * sticker不可用时回调方法，需要清空stickerId
     */
    private void onStickerUnavailable() {
        // Clearing the id lets a later music reply proceed on its own instead of waiting for the
        // sticker.
        startStickerId = null;
        if (startMp3Id == null) {
            if (isImageAd) {
                startImageFragment(true);
            } else {
                startVideoFragment(true);
            }
        } else if (startMp3Item != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean currentStickerExist = applyStickerTheme();
                    if (isImageAd) {
                        startImageFragment(currentStickerExist);
                    } else {
                        startVideoFragment(currentStickerExist);
                    }
                }
            });
        }
    }

    /**
     * 应用启动时请求资源，用于延缓视频页的显示
     */
    private void requestStartResources(String mp3Id, String stickerId) {
        // Both requests are started without waiting on each other; the shared fields decide which
        // reply starts the fragment.
        if (mp3Id != null || stickerId != null) {
            if (mp3Id != null) {
                requestMp3Info(mp3Id);
            }
            if (stickerId != null) {
                requestStickerInfo(stickerId);
            }
        }
    }

    /**
     * handle Video Ad
     */
    private void handleVideoAd(ActiveModel activeModel) {
        startMp3Id = activeModel.getMp3id();
        startStickerId = activeModel.getEffect_id();
        isImageAd = false;
        LogUtils.debug(TAG, "handleAdVideoFragment mStartMp3Id: " + startMp3Id + " mStartStickerId: " + startStickerId);
        // Resources are fetched only when a sticker id is set; with no sticker the video fragment
        // starts at once with currentStickerExist true, even when a music id is present.
        if (!TextUtils.isEmpty(startStickerId)) {
            requestStartResources(startMp3Id, startStickerId);
        } else {
            startVideoFragment(true);
        }
    }

    /**
     * handle Image Ad
     */
    private void handleImageAd(ActiveModel activeModel) {
        startMp3Id = activeModel.getMp3id();
        startStickerId = activeModel.getEffect_id();
        isImageAd = true;
        LogUtils.debug(TAG, "handleAdImageFragment mStartMp3Id: " + startMp3Id + " mStartStickerId: " + startStickerId);
        // Same rule as the video path: without a sticker id the image ad is shown at once and any
        // music id is not fetched.
        if (!TextUtils.isEmpty(startStickerId)) {
            requestStartResources(startMp3Id, startStickerId);
        } else {
            startImageFragment(true);
        }
    }

    private void startVideoFragment(boolean currentStickerExist) {
        LogUtils.debug(TAG, "startVideoFragment currentStickerExist = " + currentStickerExist);
        // If the sticker file is missing, effect and music ids saved in preferences replace the
        // model's ids and the ad is still offered as ready; only with no saved effect does
        // showVideoAd receive false and go to the main screen.
        if (currentStickerExist) {
            showVideoAd(activeModel, true);
        } else if (!TextUtils.isEmpty(PrefUtils.getStickerEffect(activity))) {
            activeModel.setEffect_id(PrefUtils.getStickerEffect(activity));
            activeModel.setMp3id(PrefUtils.getStickerMp3(activity));
            LogUtils.debug(TAG, "startVideoFragment activeModel effect= "
                    + activeModel.getEffect_id() + " mp3= " + activeModel.getMp3id());
            showVideoAd(activeModel, true);
        } else {
            LogUtils.debug(TAG, "startVideoFragment is false");
            showVideoAd(activeModel, false);
        }
    }

    private void startImageFragment(boolean currentStickerExist) {
        LogUtils.debug(TAG, "startImageFragment currentStickerExist = " + currentStickerExist);
        // Same fallback to saved effect and music ids as the video path, but with none saved the
        // image ad is skipped and the main screen opens directly.
        if (currentStickerExist) {
            showSplashAd(activeModel);
        } else if (!TextUtils.isEmpty(PrefUtils.getImageEffect(activity))) {
            activeModel.setEffect_id(PrefUtils.getImageEffect(activity));
            activeModel.setMp3id(PrefUtils.getImageMp3(activity));
            LogUtils.debug(TAG, "startImageFragment activeModel effect= "
                    + activeModel.getEffect_id() + " mp3= " + activeModel.getMp3id());
            showSplashAd(activeModel);
        } else {
            LogUtils.debug(TAG, "startImageFragment is false");
            goToMain();
        }
    }
}
