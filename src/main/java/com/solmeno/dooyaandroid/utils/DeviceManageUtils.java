/*
 * Sends Alink transitory requests for device operations: saving private data under a key, and
 * setting a device's status from a params string. Each method builds a TransitoryRequest, takes
 * the method name from a string resource, adds its parameters and sends it through a new
 * ALinkBusinessEx. setPrivateData and setStatus relay success and failure to GetStatusCallBack
 * unchanged, while setStatusNoCallBack drops both outcomes.
 */
package com.solmeno.dooyaandroid.utils;

import android.content.Context;
import android.util.Log;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.listener.GetStatusCallBack;

public class DeviceManageUtils {

    //设置设备私有数据
    public static void setPrivateData(Context context, String dataKey, String dataString, final GetStatusCallBack callBack) {
        // The parameter keys "dataKey" and "dataString" are sent exactly as written.
        TransitoryRequest transitoryRequest=new TransitoryRequest();
        transitoryRequest.setMethod(context.getString(R.string.uc_privatedata_save));
        transitoryRequest.putParam("dataKey",dataKey);
        transitoryRequest.putParam("dataString",dataString);
        ALinkBusinessEx bizRequest = new ALinkBusinessEx();
        // callBack is used without a null check, so callers must pass one.
        bizRequest.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                callBack.onSuccess(transitoryRequest,transitoryResponse);
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                callBack.onFailure(transitoryRequest, aError);

            }
        });
    }
    /**
     * 设置设备状态
     *
     * @param context
     * @param uid
     * @param setParams
     */
    public static void setStatus(Context context, String uid, String setParams,final GetStatusCallBack callBack) {
        Log.d("set", setParams);
        TransitoryRequest  transitoryRequest=new TransitoryRequest();
        // Uses the same method resource and parameters as setStatusNoCallBack; the two differ only
        // in whether the result is reported.
        transitoryRequest.setMethod(context.getString(R.string.core_device_set_status));
        // The device id goes under the key "uuid" even though the argument is named uid.
        transitoryRequest.putParam("uuid", uid);
        transitoryRequest.putParam("setParams", setParams);
        ALinkBusinessEx bizRequest = new ALinkBusinessEx();
        bizRequest.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                callBack.onSuccess(transitoryRequest,transitoryResponse);
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                callBack.onFailure(transitoryRequest, aError);

            }
        });
    }


    /**
     * 设置设备状态不进行回调
     *
     * @param context
     * @param uid
     * @param setParams
     */
    public static void setStatusNoCallBack(Context context, String uid, String setParams) {
        // Passes setParams to Log.d as the log message.
        Log.d("set", setParams);
        TransitoryRequest  transitoryRequest=new TransitoryRequest();
        transitoryRequest.setMethod(context.getString(R.string.core_device_set_status));
        transitoryRequest.putParam("uuid", uid);
        transitoryRequest.putParam("setParams", setParams);
        ALinkBusinessEx bizRequest = new ALinkBusinessEx();
        // Both listener methods are empty, so the caller cannot learn whether the status change
        // failed.
        bizRequest.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
            }
        });
    }



}
