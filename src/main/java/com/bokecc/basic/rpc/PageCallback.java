/*
 * Delivers one request's outcome: onSuccess gets the parsed data with a PageInfo copied from the
 * reply's RequestInfo, and onError gets the message and code. Both callbacks may throw.
 */
package com.bokecc.basic.rpc;

/**
 * 一次请求的结果：成功时给出数据与分页信息，失败时给出提示与错误码。
 */
public interface PageCallback<T> {

    void onSuccess(T data, PageInfo pageInfo) throws Exception;

    void onError(String msg, int code) throws Exception;

    /**
     * 分页信息：pagesize、endid、msg。
     */
    class PageInfo extends RpcResponse.RequestInfo {

        public PageInfo(RpcResponse.RequestInfo info) {
            // Copies all three fields out of info, so info must not be null; getPagesize and
            // getEndid below only forward to the inherited getters.
            super(info.getPageSize(), info.getEndId(), info.getMessage());
        }

        public int getPagesize() {
            return getPageSize();
        }

        public String getEndid() {
            return getEndId();
        }
    }
}
