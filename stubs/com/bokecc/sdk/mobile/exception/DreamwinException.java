// Stand-in for the CC video SDK's DreamwinException: a failure with its ErrorCode.
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {

    private final ErrorCode errorCode;

    public DreamwinException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DreamwinException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
