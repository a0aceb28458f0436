package com.solmeno.dooyaandroid.framework;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.Environment;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.solmeno.dooyaandroid.helper.FSLoginAdapterImpl;

/**
 * Hands the Fog login adaptor to AlinkLoginBusiness, whose isLogin, login and logout every screen
 * calls, and then gives the adaptor this context.
 */
public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        FSLoginAdapterImpl loginAdapter = new FSLoginAdapterImpl();
        AlinkLoginBusiness.getInstance().init(this, loginAdapter);
        loginAdapter.init(this, Environment.ONLINE, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "登录适配器初始化成功");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, "登录适配器初始化失败: " + code + " " + message);
            }
        });
    }
}
