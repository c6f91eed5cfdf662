/*
 * Shows one web page inside the app, with a back button, a title and a progress bar. onCreate
 * builds the views and the WebView's clients once, then loadFromIntent reads the address and the
 * title. onNewIntent repeats that step for a new intent, so the same screen loads the new page.
 * The lifecycle methods pass pause and resume on to the WebView and take it down when the screen
 * is destroyed.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

/**
 * 在应用内打开一个网页：顶部是返回和标题，下面是网页和加载进度条。
 * 地址和标题放在 EXTRA_WEBVIEW_URL、EXTRA_WEBVIEW_TITLE 里；没有标题时显示网页自己的标题。
 * 网页里的 http/https 链接在本页打开，其他链接（应用跳转、电话等）交给系统。
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_WEBVIEW_URL = "EXTRA_WEBVIEW_URL";
    public static final String EXTRA_WEBVIEW_TITLE = "EXTRA_WEBVIEW_TITLE";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    /**
     * The title from the intent; while it is empty, the titles the page reports are shown instead.
     */
    private String fixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
        loadFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one the screen
        // started with.
        setIntent(intent);
        loadFromIntent(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        TextView backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.webView);

        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setVisibility(View.VISIBLE);
        progressBar.setMax(100);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Returning false lets the WebView load web links itself, which keeps them in this
                // screen.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returns true even when no app took the link, so the WebView does not try to load
                // a scheme it cannot show.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100, and also in onPageFinished,
                // whichever comes first.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page title never overrides a title given in the intent, and an empty page
                // title never blanks the header.
                if (TextUtils.isEmpty(fixedTitle) && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
    }

    private void loadFromIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
        fixedTitle = intent.getStringExtra(EXTRA_WEBVIEW_TITLE);
        // The header is reset on every load, so a title from an earlier intent does not stay.
        titleView.setText(fixedTitle == null ? "" : fixedTitle);
        if (TextUtils.isEmpty(url)) {
            // Without an address there is nothing to show, so the screen closes.
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is no
        // history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            // The clients are removed before destroy so that no late callback reaches the progress
            // bar or the title.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            // Set to null so the null checks in onPause, onResume and onBackPressed skip the
            // destroyed view.
            webView = null;
        }
        super.onDestroy();
    }
}
