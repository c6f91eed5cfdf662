package com.bokecc.basic.rpc;

/**
 * 分享时记下的去向，微信回调（WXEntryActivity）上报分享结果时读取。
 */
public class UrlConstants {

    /** 分享到哪里："wx_chat" 微信好友，"wx_moment" 朋友圈；上报为 utm_medium */
    public static String wxChatKey = "";

    /** 分享的类型标记；上报为 utm_type */
    public static String defaultFlag = "";
}
