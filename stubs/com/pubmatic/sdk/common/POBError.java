// Stand-in for PubMatic OpenWrap's error: a code and a message.
package com.pubmatic.sdk.common;

public class POBError {
    public static final int INVALID_REQUEST = 1001;
    public static final int AD_NOT_READY = 1002;

    private final int code;
    private final String message;

    public POBError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "POBError{code=" + code + ", message=" + message + "}";
    }
}
