// Stand-in for the CC video SDK's ErrorCode: the kinds of failure its downloader and player report,
// each with an int code (Value()) that the app compares and passes through intents.
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {
    NETWORK_ERROR(2001),
    INVALID_REQUEST(2002),
    PROCESS_FAIL(2003),
    IO_ERROR(2004),
    STATE_ERROR(2005);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int Value() {
        return value;
    }
}
