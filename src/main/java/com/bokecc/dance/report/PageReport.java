/*
 * Sends one page-view event through RpcClient2, carrying the page, source and module fixed at
 * construction; report can be called again to send the same three values.
 */
package com.bokecc.dance.report;

import android.content.Context;

import com.bokecc.basic.rpc.RpcClient2;

/**
 * 上报一次页面访问：页面名、来源、来源模块。
 */
public class PageReport {

    private final String page;
    private final String source;
    private final String clientModule;

    public PageReport(String page, String source, String clientModule) {
        this.page = page;
        this.source = source;
        this.clientModule = clientModule;
    }

    public void report(Context context) {
        // A null callback is passed, so the outcome of the request is not reported back to the
        // caller.
        RpcClient2.getInstance().request(context, RpcClient2.getApi().sendPageView(page, source, clientModule), null);
    }
}
