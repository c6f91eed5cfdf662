/*
 * Static aliases that pass every call to ApiManager.
 */
package com.bokecc.basic.rpc;

import com.ixdatia.datasdk.service.BasicService;

/**
 * ApiManager 的旧名字，请求都交给 ApiManager。
 */
public class ApiClient {

    public static ApiManager getInstance() {
        return ApiManager.getInstance();
    }

    /**
     * Both service getters return the same ApiManager.getBasicService2() result.
     */
    public static BasicService getBasicService() {
        return ApiManager.getBasicService2();
    }

    public static BasicService getBasicService2() {
        return ApiManager.getBasicService2();
    }
}
