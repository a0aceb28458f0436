/**
 * Stand-in for the Alink SDK's AlinkLoginBusiness (not the real SDK): the process-wide login
 * entry point. It keeps the adaptor the Application hands it and delegates every call to it.
 */
package com.aliyun.alink.business.login;

import android.content.Context;
import android.util.Log;

public class AlinkLoginBusiness {

    private static final String TAG = "AlinkLoginBusiness";
    private static AlinkLoginBusiness instance;

    private IAlinkLoginAdaptor adaptor;

    public static synchronized AlinkLoginBusiness getInstance() {
        if (instance == null) {
            instance = new AlinkLoginBusiness();
        }
        return instance;
    }

    public void init(Context context, IAlinkLoginAdaptor adaptor) {
        this.adaptor = adaptor;
        adaptor.setInitResultCallback(new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "init onSuccess");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, "init onFailure " + code + " " + message);
            }
        });
    }

    public boolean isLogin() {
        return adaptor.isLogin();
    }

    public void login(Context context, IAlinkLoginCallback callback) {
        adaptor.login(context, callback);
    }

    public void logout(Context context, IAlinkLoginCallback callback) {
        adaptor.logout(context, callback);
    }

    public String getUserID() {
        return adaptor.getUserID();
    }
}
