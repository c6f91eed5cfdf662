/*
 * Shows a splash ad as a web page in a WebView under a countdown, then ends it either by calling
 * the listener or by opening the main screen itself. attachTo creates the fragment, gives it the
 * ActiveModel and listener, stores the activity and adds the fragment to the given container.
 * onCreateView then inflates the layout and calls loadAd, which reports two stat events, starts
 * the timer, adds the WebView and wires the skip label. The countdown ending, a link tap in the
 * page or an exception during setup calls onAdFinished. The skip label calls jumpToHome instead,
 * and onDestroyView stops the timer and destroys the WebView.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcConstants;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import retrofit2.Call;

public class AdH5Fragment extends Fragment {

    private TextView skipView;
    private CountDownTimer countDownTimer;
    private String time;
    private Activity activity;
    private OnAdFinishListener listener;
    /**
     * Set only by jumpToHome, and checked by both jump methods, so those methods open the main
     * screen at most once.
     */
    private boolean jumped;
    private RelativeLayout adsLayout;
    /**
     * Public flag that the lifecycle keeps current: onPause clears it and onResume sets it after
     * its check, so jumpIfCanClick navigates only when the flag was already true.
     */
    public boolean canJumpImmediately = false;
    private ActiveModel activeModel;
    private WebView webview;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites the activity that attachTo stored directly, so the field holds the host both
        // before and after attachment.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5_ads, container, false);
        adsLayout = view.findViewById(R.id.adsRl);
        skipView = view.findViewById(R.id.tv_to_index);
        // loadAd reads activeModel and listener, so both must be set before the fragment's view is
        // created, which attachTo does before committing. The concatenation turns the id into the
        // text sent as adId in every stat report.
        loadAd("" + GlobalApplication.mAdId_splash);
        return view;
    }

    public void setActiveModel(ActiveModel activeModel) {
        this.activeModel = activeModel;
    }

    public static AdH5Fragment attachTo(Activity activity, int layout, ActiveModel activeModel, OnAdFinishListener adFinishListener) {
        AdH5Fragment fragment = AdH5Fragment.newInstance();
        fragment.setActiveModel(activeModel);
        fragment.setListener(adFinishListener);
        // Stored here so the fragment has its host before onAttach runs.
        fragment.activity = activity;
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(layout, fragment, "AdH5Fragment");
        // The commit runs later, so onCreateView and loadAd happen after attachTo returns.
        // Allowing state loss lets the commit go through after the host has saved its state, but
        // the added fragment is then not restored with it.
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public static AdH5Fragment newInstance() {
        return new AdH5Fragment();
    }

    /**
     * Works in two steps: a call with the flag false only arms it, and a call with the flag true
     * builds the intent for MainActivity and finishes the stored activity. It leaves jumped
     * unchanged.
     */
    private void jumpIfCanClick() {
        Log.d("initAds", "this.hasWindowFocus():" + activity.hasWindowFocus() + "  canJumpImmediately : " + canJumpImmediately);
        if (!jumped) {
            Log.d("AdH5Fragment", "jumpWhenCanClick to main ");
            if (canJumpImmediately) {
                Intent i = new Intent(activity, MainActivity.class);
                i.putExtra("uid", AccountManager.getUserId());
                if (getActivity() != null) {
                    startActivity(i);
                }
                // Runs even when getActivity() is null and no activity was started, closing the
                // host held in the field.
                activity.finish();
            } else {
                canJumpImmediately = true;
            }
        }
    }

    /**
     * Cancels the countdown first so onFinish cannot also call the listener after navigation. Does
     * nothing once jumped is set or while the fragment is not added, so repeated skip taps start
     * MainActivity only once.
     */
    public void jumpToHome(Activity activity) {
        if (!jumped && isAdded()) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            Log.d("AdH5Fragment", "jumpToHome to main ");
            jumped = true;
            Intent i = new Intent(activity, MainActivity.class);
            i.putExtra("uid", AccountManager.getUserId());
            if (getActivity() != null) {
                getActivity().startActivity(i);
            }
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        canJumpImmediately = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canJumpImmediately) {
            jumpIfCanClick();
        }
        canJumpImmediately = true;
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped first so onTick cannot write to skipView after the view is gone.
        // The WebView is removed from its parent before it is destroyed.
        cancelTimer();
        if (webview != null) {
            adsLayout.removeView(webview);
            webview.destroy();
            webview = null;
        }
        super.onDestroyView();
    }


    /**
     * Each branch either shows the ad or calls onAdFinished once. Empty content, a missing model
     * and an exception all end the same way.
     */
    private void loadAd(String mAdId_splash) {
        try {
            adId = mAdId_splash;
            userId = AccountManager.getUserId();
            // An empty ad URL ends the ad at once. A null activeModel throws here and is caught
            // below, which ends the ad too.
            if (TextUtils.isEmpty(activeModel.getVal())) {
                if (listener != null) {
                    listener.onAdFinished();
                }
            } else {
                // reportAdStat reads the shared statType when it builds the request, so each value
                // must be set just before its call: "0" is sent first, then "1".
                statType = "0";
                reportAdStat();
                statType = "1";
                reportAdStat();
                time = activeModel.getTime();
                // The countdown defaults to 5 seconds. A non-numeric time makes parseInt throw,
                // which is caught below and ends the ad, so no WebView is shown.
                if (TextUtils.isEmpty(time)) {
                    time = "5";
                }
                // The duration is in seconds. For example, "5" gives 5000 ms with a tick every 500
                // ms, and the label shows (ms / 1000) + 1: with 4500 ms left that is 5, and with
                // 400 ms left it is 1.
                countDownTimer = new CountDownTimer(Integer.parseInt(time) * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.i("AdH5Fragment", "onTick tick = " + millisUntilFinished);
                        int t = (int) (millisUntilFinished / 1000) + 1;
                        skipView.setText("跳过   " + t);
                    }

                    @Override
                    public void onFinish() {
                        Log.i("AdH5Fragment", "onFinish tick = ");
                        // Writes 1 because the last tick can come with more than a second left,
                        // leaving a higher number on the label.
                        skipView.setText("跳过   1");
                        if (listener != null) {
                            listener.onAdFinished();
                        }
                    }
                };
                countDownTimer.start();
                skipView.setVisibility(View.VISIBLE);
                // Built on the application context and added to fill adsLayout. JavaScript is
                // enabled before the URL is loaded.
                webview = new WebView(activity.getApplicationContext());
                webview.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                adsLayout.addView(webview);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadUrl(activeModel.getVal());
                // setAcceptThirdPartyCookies exists only from API 21 onward, so older devices skip
                // it.
                if (Build.VERSION.SDK_INT >= 21) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(
                            webview, true);
                }
                webview.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                        super.onPageStarted(webView, s, bitmap);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    // Every navigation the page starts stops the countdown. URLs that contain the
                    // host keyword or begin with the known prefix are reported with statType "2",
                    // opened in the app's web view, and the activity is finished. Any other URL
                    // ends the ad through the listener. Returning true stops the WebView from
                    // loading the URL itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String uri) {
                        LogUtils.debug("AdH5Fragment", String.format("shouldOverrideUrlLoading: url:%s ", uri));
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (uri.contains(RpcConstants.HOST_KEYWORD)
                                || uri.startsWith(RpcConstants.URL_PREFIX)) {
                            statType = "2";
                            reportAdStat();
                            IntentUtils.openWebView(activity, "", uri, "", true);
                            activity.finish();
                        } else {
                            if (listener != null)
                                listener.onAdFinished();
                        }
                        return true;

                    }
                });
                // Skip goes through jumpToHome, which opens the main screen directly rather than
                // calling the listener.
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToHome(activity);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An ad that can't be shown ends like an empty one.
            if (listener != null) {
                listener.onAdFinished();
            }
        }
    }

    public void setListener(OnAdFinishListener listener) {
        this.listener = listener;
    }

    /**
     * The report fields below are shared by loadAd and reportAdStat. Only statType changes between
     * calls; platform and sourceType are fixed values sent with every report.
     */
    private String userId;
    private String statType;
    private String adId;
    private String platform = "4";
    private String sourceType = "1";

    /**
     * Sends the current field values asynchronously. Both callbacks are empty, so the result and
     * any failure are ignored and nothing is retried.
     */
    private void reportAdStat() {
        ApiClient.getInstance(RpcClient.getApiHost()).getBasicService().adStat(userId, platform, statType, adId, sourceType)
                .enqueue(new ApiCallback<ActiveModel>() {
                    @Override
                    public void onSuccess(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> model) {
                    }

                    @Override
                    public void onFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
                    }
                });
    }

    /**
     * Called when the ad ends without this fragment opening a screen itself. The callee decides
     * what comes next.
     */
    public interface OnAdFinishListener {
        void onAdFinished();
    }

    /**
     * Nulls the field after cancelling, so later calls do nothing and jumpToHome's null check
     * skips the cancel.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
