/**
 * Stand-in for the Alink SDK's IAlinkLoginCallback (not the real SDK): the result of a login
 * step.
 */
package com.aliyun.alink.business.login;

public interface IAlinkLoginCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
