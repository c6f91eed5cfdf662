/*
 * Hosts a WebView that shows related videos for the current video and routes the page's link
 * clicks into the app. loadUrl records the video id in vid, and loadVideo takes the related page
 * address from the Videoinfo. loadWebView then builds and configures a fresh WebView, hands it to
 * the ready listener, and loads the page once through loadSimilarVideos. So vid has to be set
 * before loadVideo, or the page must be reloaded with loadSimilarVideos afterwards. A
 * HybridAdManager gets first look at navigations and page events, page finish and error are passed
 * on to the event listener, and release destroys the current WebView.
 */
package com.bokecc.dance.player.holders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bokecc.basic.rpc.BaseRpcClient;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.dance.AdListener;
import com.bokecc.dance.HybridAdManager;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.contract.DanceWebCallback;
import com.ixdatia.datasdk.model.Videoinfo;

import java.net.URISyntaxException;

public class SimilarVideoWebHolder implements DanceWebCallback {
    private Activity activity;
    private WebViewEventListener eventListener;
    private WebViewReadyListener readyListener;
    private String currentUrl;
    private WebView webView;
    private String vid;
    private final String logTag = getClass().getSimpleName();

    public SimilarVideoWebHolder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the argument as vid only; nothing loads until loadVideo or loadSimilarVideos runs.
     */
    @Override
    public void loadUrl(String url) {
        vid = url;
    }

    @Override
    public void loadVideo(Videoinfo videoInfo) {
        // A missing video or an empty related_h5_url clears currentUrl and creates no WebView, so
        // a later loadSimilarVideos returns at once.
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.related_h5_url)) {
            loadWebView("");
        } else {
            loadWebView(videoInfo.related_h5_url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(String url) {
        currentUrl = url;
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }

        // Each call with a non-empty URL builds a new WebView on the application context.
        webView = new WebView(activity.getApplicationContext());
        // The ready listener gets the view before any setting or load, so it can attach the view
        // to the layout. The listener must be registered before loadVideo to be told.
        if (readyListener != null) {
            readyListener.onWebViewReady(webView);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A failure to enable DOM storage is logged and the load goes ahead.
        try {
            webView.getSettings().setDomStorageEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The one load for this WebView. It returns without loading if vid is empty or 0 at this
        // point.
        loadSimilarVideos();

        // Third-party cookies and the software layer are set only on Lollipop and later, where
        // setAcceptThirdPartyCookies exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        final HybridAdManager hybridAdManager = new HybridAdManager(activity, "YOUR_AD_APP_ID");
        hybridAdManager.setAdListener(new AdListener() {
            @Override
            public void onAdShow(int code, String msg) {
                LogUtils.info(logTag, "onAdShow  " + msg);
            }

            @Override
            public void onAdFailed(int code, String msg, String missid) {
                LogUtils.info(logTag, "onAdFailed  " + msg);
            }

            @Override
            public void onAdClick(int code, String msg) {
                LogUtils.info(logTag, "onAdClick  " + msg);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log(logTag, String.format("shouldOverrideUrlLoading: url:%s ", url));

                // The ad manager handles a URL first; only URLs it declines go through the routing
                // below.
                if (!hybridAdManager.shouldOverrideUrlLoading(view, url)) {
                    // Links using the app's own scheme, read from a string resource, open as an
                    // ACTION_VIEW intent.
                    if (activity.getResources().getString(com.bokecc.dance.R.string.tangdouspeedscheme).equalsIgnoreCase(Uri.parse(url).getScheme())) {
                        try {
                            Uri uri = Uri.parse(url);
                            // For a video host, the static play activity is finished and cleared
                            // before the new one starts, and this activity finishes after starting
                            // it.
                            if (TextUtils.equals("video", uri.getHost())
                                    && DancePlayActivity.mDancePlayActivity != null) {
                                DancePlayActivity.mDancePlayActivity.finish();
                                DancePlayActivity.mDancePlayActivity = null;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            if (TextUtils.equals("video", uri.getHost())) {
                                activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("intent://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            // setSelector exists from API 15.
                            if (Build.VERSION.SDK_INT >= 15) {
                                intent.setSelector(null);
                            }

                            // Started only when some activity resolves it, so an unhandled link
                            // does nothing.
                            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                activity.startActivityIfNeeded(intent, -1);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Links containing currentUrl, such as the related page with a different
                        // query, stay in this WebView. All others go to DisplayUtils.openUrl,
                        // falling back to the in-app web page when that returns false.
                        if (url.contains(currentUrl)) {
                            view.loadUrl(url);
                        } else {
                            try {
                                if (!DisplayUtils.openUrl(activity, url)) {
                                    ActivityNavigator.openWebView(activity, "", url, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Always true, so the WebView never navigates on its own; the only in-place loads
                // are the explicit view.loadUrl calls.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hybridAdManager.onPageStarted(view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hybridAdManager.onPageFinished(view);
                // The WebView passed in is forwarded, letting the listener react once the page is
                // done.
                if (eventListener != null && view != null) {
                    eventListener.onWebViewFinished(view);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hybridAdManager.onReceivedError(view, errorCode, description, failingUrl);
                if (eventListener != null && view != null) {
                    eventListener.onWebViewError(view);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle("Alert");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle("Confirm");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();
                    }
                });
                b.setCancelable(false);
                b.create().show();
                return true;
            }
        });
    }

    public void loadSimilarVideos() {
        // Nothing loads without a WebView, a related page address, and a vid that is non-empty and
        // not 0.
        if (webView == null ||
                TextUtils.isEmpty(currentUrl) ||
                TextUtils.isEmpty(vid) ||
                TextUtils.equals("0", vid)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // For vid 123, the URL is toQueryUrl(currentUrl + /123), followed by vid=123& and the
        // common query string from BaseRpcClient.
        sb.append(StringUtils.toQueryUrl(currentUrl + "/" + vid)).
                append("vid").
                append("=").
                append(vid).
                append("&").append(BaseRpcClient.buildQueryString());
        String url = sb.toString();
        LogUtils.debug(logTag, "videoSimilar: " + url);
        webView.loadUrl(url);
    }

    @Override
    public void setWebViewReadyListener(WebViewReadyListener listener) {
        this.readyListener = listener;
    }

    @Override
    public void setWebViewEventListener(WebViewEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void release() {
        // Destroys and clears the WebView. A second call does nothing, and loadSimilarVideos
        // returns early until loadVideo builds a new one.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
