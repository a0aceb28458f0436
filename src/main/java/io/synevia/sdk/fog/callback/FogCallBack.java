package io.synevia.sdk.fog.callback;

/**
 * Outcome of a Fog request, called on the request's worker thread, or on the caller's thread when
 * the request was not sent.
 */
public interface FogCallBack {

    /**
     * The server answered with HTTP success. body is the whole reply as received; callers test
     * meta.code themselves.
     */
    void onSuccess(String body);

    /**
     * The request was not sent (bad arguments) or the server answered with an HTTP error code.
     * A request that fails on the way (network error, missing token) reports code 20000.
     */
    void onFailure(int code, String message);
}
