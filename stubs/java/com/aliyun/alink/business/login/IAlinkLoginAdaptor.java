/**
 * Stand-in for the Alink SDK's IAlinkLoginAdaptor (not the real SDK): the app's own account
 * system, which AlinkLoginBusiness asks who is signed in. These are the methods the app's
 * adaptor (FSLoginAdapterImpl) implements.
 */
package com.aliyun.alink.business.login;

import android.content.Context;

public interface IAlinkLoginAdaptor {
    void login(Context context, IAlinkLoginCallback callback);

    void logout(Context context, IAlinkLoginCallback callback);

    String getSessionID();

    String getUserID();

    String getNickName();

    String getAvatarUrl();

    boolean isLogin();

    void refreshSession(Context context, int refreshSessionType, IAlinkLoginCallback callback);

    void setInitResultCallback(IAlinkLoginCallback callback);

    String getAccountType();
}
