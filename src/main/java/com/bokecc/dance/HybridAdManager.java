/*
 * Tracks the loading of an embedded ad page and turns it into AdListener events. onPageStarted
 * clears the failure flag, onReceivedError sets it and reports the failure, and onPageFinished
 * reports a show only when no error came since the last start. Links to an installer package or an
 * app market are taken out of the page, opened by the system and reported as a click.
 */
package com.bokecc.dance;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.Locale;

/**
 * 内嵌网页里的广告：跟踪网页的加载，把加载完成、失败和广告点击告诉 AdListener。
 * 广告的落地链接（安装包下载、应用市场）不在网页里打开，交给系统处理。
 */
public class HybridAdManager {
    private static final String TAG = "HybridAdManager";

    private final Context context;
    private final String appId;
    private AdListener adListener;
    /**
     * Set at each page start; onPageFinished reports it as the shown address when the WebView has
     * no URL.
     */
    private String loadingUrl;
    /**
     * True from an error until the next page start, so a page that failed is never also reported
     * as shown.
     */
    private boolean loadFailed;

    /**
     * @param appId 广告位所属应用的标识，随事件一起记录
     */
    public HybridAdManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * 广告落地链接交给系统打开并记一次点击，返回 true；其他链接返回 false，由网页自己处理。
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!isAdLandingUrl(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The context may not be an Activity, and starting an activity from any other context
            // needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (adListener != null) {
                adListener.onAdClick(0, url);
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, appId + " no app for " + url);
            if (adListener != null) {
                adListener.onAdFailed(-1, "no app to open the ad", url);
            }
        }
        // Returns true even when no app could open the link, so the WebView never loads the
        // landing link itself.
        return true;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadingUrl = url;
        loadFailed = false;
    }

    public void onPageFinished(WebView view) {
        if (!loadFailed && adListener != null) {
            adListener.onAdShow(0, view != null && view.getUrl() != null ? view.getUrl() : loadingUrl);
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadFailed = true;
        Log.w(TAG, appId + " page error " + errorCode + " " + description + " " + failingUrl);
        if (adListener != null) {
            adListener.onAdFailed(errorCode, description, failingUrl);
        }
    }

    /**
     * 安装包下载地址或应用市场链接
     */
    private static boolean isAdLandingUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("market".equalsIgnoreCase(scheme)) {
            return true;
        }
        String path = uri.getPath();
        // Only the path is checked, so a query after the file name does not matter: a path of
        // /files/App.APK lowercases to end in .apk and counts.
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && path != null && path.toLowerCase(Locale.US).endsWith(".apk");
    }
}
