package com.bokecc.basic.rpc;

import java.util.Map;

/**
 * 网络请求的运行环境。
 */
public class RpcEnv {

    /** 每个请求都带的公共参数（现取） */
    public static Map<String, String> getCommonParams() {
        return RequestParams.getParams();
    }
}
