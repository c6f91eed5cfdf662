/*
 * Wraps a failure and takes the cause's message as its own. The ApiException overload is chosen at
 * compile time for ApiException arguments and, unlike the Throwable one, requires a non-null
 * cause.
 */
package com.bokecc.basic.rpc;

/**
 * 一次请求没有成功：网络出错，或服务器回复了错误（原因为 ApiException）。
 */
public class RpcException extends Exception {

    public RpcException(String message) {
        super(message);
    }

    public RpcException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public RpcException(ApiException cause) {
        super(cause.getMessage(), cause);
    }
}
