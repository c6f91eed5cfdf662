/*
 * Exception that carries a server error code and message. The message lives in its own field, not
 * in the message passed to Exception.
 */
package com.bokecc.basic.rpc;

/**
 * 服务器回复了错误（code 不为 0）：code 与服务器给的提示。
 */
public class ApiException extends Exception {

    /**
     * Stays 0 when built with the no-argument or message-only constructor.
     */
    private int code;
    private String msg;

    public ApiException() {
    }

    public ApiException(String msg) {
        this.msg = msg;
    }

    public ApiException(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        // Returns msg, which is null after the no-argument constructor until setMessage is called.
        return msg;
    }
}
