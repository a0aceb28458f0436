/**
 * Stand-in for the Alink SDK's TransitoryRequest (not the real SDK): one request to the Alink
 * cloud, a method name and its parameters.
 */
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransitoryRequest {

    private String method;
    private Map<String, Object> params = new LinkedHashMap<>();

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
