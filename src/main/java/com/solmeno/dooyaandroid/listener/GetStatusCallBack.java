/*
 * Receives the outcome of an Alink transitory request: the request with its response on success,
 * or the request with an AError on failure.
 */
package com.solmeno.dooyaandroid.listener;

import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public interface GetStatusCallBack {
    void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse);

    void onFailure(TransitoryRequest transitoryRequest, AError error);
}
