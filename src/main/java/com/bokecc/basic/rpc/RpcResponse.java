/*
 * Holds the non-data fields of a reply as an immutable RequestInfo, either copied from a BaseModel
 * or given directly; PageCallback.PageInfo extends it.
 */
package com.bokecc.basic.rpc;

import com.ixdatia.datasdk.model.BaseModel;

/**
 * 接口回复里数据以外的部分。
 */
public class RpcResponse {

    /**
     * 一次回复的分页信息与提示：pagesize、endid（继续翻页时带上）、msg。
     */
    public static class RequestInfo {
        private final int pageSize;
        private final String endId;
        private final String message;

        public RequestInfo(int pageSize, String endId, String message) {
            this.pageSize = pageSize;
            this.endId = endId;
            this.message = message;
        }

        public RequestInfo(BaseModel<?> model) {
            // Copies pagesize, endid and msg, so model must not be null.
            this(model.getPagesize(), model.getEndid(), model.getMsg());
        }

        public int getPageSize() {
            return pageSize;
        }

        public String getEndId() {
            return endId;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Returns the same field as getMessage.
         */
        public String getMsg() {
            return message;
        }
    }
}
