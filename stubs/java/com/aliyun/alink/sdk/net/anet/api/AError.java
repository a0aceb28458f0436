/**
 * Stand-in for the Alink SDK's AError (not the real SDK): why a request failed.
 */
package com.aliyun.alink.sdk.net.anet.api;

public class AError {

    private int code;
    private String message;

    public AError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
