/*
 * Holds the reply code values shared by the RPC classes, the site host and prefix, and two static
 * flags that other code writes and reads.
 */
package com.bokecc.basic.rpc;

import com.ixdatia.datasdk.app.Constants;

import okhttp3.HttpUrl;

/**
 * 网络层的常量与几项全局状态。
 */
public class RpcConstants {

    /** 接口返回 code 为 0 表示成功 */
    public static final int CODE_SUCCESS = 0;
    /** 没有拿到服务器回复（网络不通、超时、回复无法解析）时回调里的错误码 */
    public static final int CODE_NETWORK_ERROR = -1;
    public static final String MSG_NETWORK_ERROR = "网络连接失败，请检查网络";

    /** 自家站点的主机名，链接里含有它即为自家站点的链接（取当前服务器地址） */
    public static final String HOST_KEYWORD = HttpUrl.get(Constants.getBaseUrl()).host();
    /** 自家站点地址的开头（当前服务器地址） */
    public static final String URL_PREFIX = Constants.getBaseUrl();

    /** 本次启动是否为新安装后的首次启动（启动页写入） */
    public static boolean isFreshInstall = false;

    /** 为 true 时微信支付成功后不再向服务器核对支付结果 */
    public static boolean skipPayResultCheck = false;
}
