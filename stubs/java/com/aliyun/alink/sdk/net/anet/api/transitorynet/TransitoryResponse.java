/**
 * Stand-in for the Alink SDK's TransitoryResponse (not the real SDK): the cloud's answer. The app
 * serialises it with fastjson and reads its "data".
 */
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

public class TransitoryResponse {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
