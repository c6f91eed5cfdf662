/*
 * Declares the contract for a holder that hosts a WebView for a video. Callers register ready and
 * event listeners, load by URL or by video info, and release the holder when done.
 */
package com.bokecc.dance.player.contract;

import android.webkit.WebView;

import com.ixdatia.datasdk.model.Videoinfo;

public interface DanceWebCallback {

    void setWebViewReadyListener(WebViewReadyListener listener);

    void setWebViewEventListener(WebViewEventListener listener);

    void loadUrl(String url);

    void loadVideo(Videoinfo videoInfo);

    void release();

    interface WebViewReadyListener {
        void onWebViewReady(WebView webView);
    }

    interface WebViewEventListener {
        void onWebViewFinished(WebView webView);
        void onWebViewError(WebView webView);
    }
}
