package io.synevia.sdk.fog.helper;

import io.synevia.sdk.fog.callback.FogCallBack;

/**
 * Argument checks and the hand-over of every request's outcome to its FogCallBack.
 */
public class CommonFunc {

    /**
     * Code and message that illegalCallBack reports when checkPara fails.
     */
    private static final int ILLEGAL_PARAMETER_CODE = 10000;
    private static final String ILLEGAL_PARAMETER_MESSAGE = "参数不合法";

    /**
     * true only when every value is present and non-empty. Called with no values it gives true.
     */
    public boolean checkPara(String... paras) {
        if (paras == null) {
            return false;
        }
        for (String para : paras) {
            if (para == null || para.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the callback that the request was not sent because an argument was missing.
     */
    public void illegalCallBack(FogCallBack fogcallback) {
        fogcallback.onFailure(ILLEGAL_PARAMETER_CODE, ILLEGAL_PARAMETER_MESSAGE);
    }

    /**
     * Hands the failure's code and message to the callback unchanged.
     */
    public void failureCBFilterUser(int code, String message, FogCallBack fogcallback) {
        fogcallback.onFailure(code, message);
    }

    /**
     * Hands the whole reply body to the callback. A reply with a non-zero meta.code is still a
     * success here; callers test meta.code themselves.
     */
    public void succeesCBFilterUser(String body, FogCallBack fogcallback) {
        fogcallback.onSuccess(body);
    }
}
