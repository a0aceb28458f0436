/*
 * Logs in through the Fog SDK for the Alink login layer, using a username and password kept in the
 * "share_data" preferences file. After a successful login the token and client id are saved back
 * to that file. The session ID, user ID, nickname and login state are all read from the stored
 * "mClientid" value. Every preference access goes through getSPH, which needs mContext; only login
 * and init set it, so before either has run the getters return null and isLogin returns false.
 * init reports success to both its own callback and the one stored by setInitResultCallback.
 */
package com.solmeno.dooyaandroid.helper;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.Environment;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.solmeno.dooyaandroid.entity.bean.LoginBean;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

/**
 * 登录适配器
 */
public class FSLoginAdapterImpl implements IAlinkLoginAdaptor {

    private String TAG = "FS_LOG";
    /**
     * Set only by login and init; getSPH returns false while it is null.
     */
    private Context mContext;
    private String mUserName = null;
    private String mPassword = null;
    /**
     * Replaced by a new SharedPrefsUtil on every successful getSPH call.
     */
    SharedPrefsUtil sph;
    /**
     * Stored by setInitResultCallback and notified by init.
     */
    IAlinkLoginCallback initCallback;
    Fog fog = new Fog();
    private LoginBean loginBean;

    @Override
    public void login(Context context, final IAlinkLoginCallback callback) {
        Log.d(TAG, "Login");
        mContext = context;
        // mContext has just been set, so this is false only when context is null, and then the
        // callback is never called.
        if (getSPH()) {
            mUserName = sph.getValue("share_data", "mUsername", null);
            mPassword = sph.getValue("share_data", "mPassword", null);
            // Stored credentials that were never saved arrive here as null and are passed on
            // unchanged.
            fog.login(mUserName, mPassword, "YOUR_FOG_APP_ID", new FogCallBack() {
                @Override
                public void onSuccess(String data) {
                    loginBean = JSON.parseObject(data, LoginBean.class);
                    // A meta code of 0 means success; the token and client id are saved before
                    // callback.onSuccess, so isLogin and the ID getters already see them.
                    if (loginBean.getMeta().getCode()==0){
                        sph.putValue("share_data", "mToken", loginBean.getData().getToken());
                        sph.putValue("share_data", "mClientid", loginBean.getData().getClientid());
                        callback.onSuccess();
                    }else {
                        // A non-zero code is forwarded together with the server's message.
                        callback.onFailure(loginBean.getMeta().getCode(), loginBean.getMeta().getMessage());
                    }

                }

                @Override
                public void onFailure(int code, String message) {
                    // A transport failure passes Fog's code and message through when a callback
                    // was given.
                    if (callback!=null){
                        callback.onFailure(code,message);
                    }


                }
            });
        }

    }

    @Override
    public void logout(Context context, IAlinkLoginCallback callback) {
        Log.d(TAG, "logout");

        // Success is reported only when AlinkLoginBusiness already says the user is logged out;
        // otherwise failure code 0 with an empty message is reported. Stored preferences are not
        // cleared.
        if (!AlinkLoginBusiness.getInstance().isLogin()) {
            //用户已经登出
            Log.d("tag", "账号登出成功");
            callback.onSuccess();

        } else {
            callback.onFailure(0, "");
        }
    }

    @Override
    public String getSessionID() {
        String seesionId = null;
        if (getSPH()) {
            // The same "mClientid" value serves as session ID, user ID and nickname.
            Log.d("getSessionID", sph.getValue("share_data", "mClientid", null) != null ? sph.getValue("share_data", "mClientid", null) : "null");
            seesionId = sph.getValue("share_data", "mClientid", null);
        }

        return seesionId;
    }

    @Override
    public String getUserID() {
        String userId = null;
        if (getSPH()) {
            userId = sph.getValue("share_data", "mClientid", null);
        }
        return userId;
    }

    @Override
    public String getNickName() {
        String nickName = null;
        if (getSPH()) {
            nickName = sph.getValue("share_data", "mClientid", null);
        }
        return nickName;
    }

    @Override
    public String getAvatarUrl() {
        Log.d(TAG, "getAvatarUrl");
        return "";
    }

    @Override
    public boolean isLogin() {
        // True once a client id has been stored by a successful login; false when there is no
        // context yet.
        boolean isLogin = false;
        Log.d("tag_isLogin", "isLogin");
        if (getSPH()) {
            isLogin = sph.getValue("share_data", "mClientid", null) != null;
        }
        return isLogin;
    }

    @Override
    public void refreshSession(Context context, int refreshSessionType, IAlinkLoginCallback iAlinkLoginCallback) {
        Log.d(TAG, "refreshSession");
        // Reports success at once without contacting any server.
        if (iAlinkLoginCallback != null) {
            iAlinkLoginCallback.onSuccess();
        }
    }

    @Override
    public void setInitResultCallback(IAlinkLoginCallback iAlinkLoginCallback) {
        Log.d(TAG, "setInitResultCallback");
        this.initCallback = iAlinkLoginCallback;
    }

    @Override
    public String getAccountType() {
        Log.d(TAG, "getAccountType");
        return "dyzlian";
    }

    public void init(Context context, Environment environment, final IAlinkLoginCallback iAlinkLoginCallback) {
        mContext = context;

        // The caller's callback is notified before initCallback.
        iAlinkLoginCallback.onSuccess();
        if (initCallback != null) {
            initCallback.onSuccess();
        } else {
            // 初始化回调尚未设置时，延迟1秒后再通知
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1 * 1000);
                        initCallback.onSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 验证是否获取sph对象
     *
     * @return true | false
     */
    private boolean getSPH() {
        // Returns false without touching sph when there is no context.
        boolean mbl = true;
        Log.d(TAG, "mContext == null ? " + (mContext == null));
        if (mContext != null) {
            sph = new SharedPrefsUtil(mContext);
        } else {
            mbl = false;
        }
        return mbl;
    }

}
