package io.synevia.sdk.fog.callback;

/**
 * Outcome of a Fog request. Both methods are called on the request's worker thread, never on the
 * caller's thread.
 */
public interface FogCallBack {

    /**
     * The server answered with HTTP success. body is the whole reply as received; callers test
     * meta.code themselves.
     */
    void onSuccess(String body);

    /**
     * The request was not sent (bad arguments), the server answered with an HTTP error code, or
     * the request failed on the way.
     */
    void onFailure(int code, String message);
}
