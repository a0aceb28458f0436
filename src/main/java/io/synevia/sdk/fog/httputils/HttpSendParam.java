/*
 * Sends HTTP requests with OkHttp and passes each outcome to a FogCallBack through CommonFunc.
 * Every public request method starts its own thread, runs the call synchronously there, and
 * reports back on that thread. A successful status hands the body text to succeesCBFilterUser. Any
 * other status hands the code and reason phrase to failureCBFilterUser. An exception inside the
 * request block reports code 20000 with an empty message. All calls share one OkHttpClient built
 * in the constructor, and the two static helpers build query strings for GET URLs.
 */
package io.synevia.sdk.fog.httputils;

import android.util.Log;

import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.helper.CommonFunc;

import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpSendParam {

    /**
     * Routes every success and failure to the caller's FogCallBack, so all callbacks on this
     * object share one instance.
     */
    private CommonFunc comfunc;
    /**
     * One client serves every request from this object, including overlapping ones on separate
     * threads, so they share its connection pool.
     */
    private OkHttpClient client;

    public HttpSendParam() {
        comfunc = new CommonFunc();

        client = new OkHttpClient.Builder()
                .build();
    }

    /**
     * The jwt varargs let callers omit the token, and this is the only builder here that accepts
     * none. With at least one token, it adds "Authorization: JWT <jwt[0]>", and any extra tokens
     * are ignored. Both branches set a JSON Content-Type and POST formBody.
     */
    private static Request getRequest(String httpsUrl, RequestBody formBody, String... jwt) {

        Request request = null;

        if (jwt.length > 0) {
            request = new Request.Builder()
                    .url(httpsUrl)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "JWT " + jwt[0])
                    .build();
        } else {
            request = new Request.Builder()
                    .url(httpsUrl)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();
        }

        return request;
    }

    /**
     * Returns at once, and fogcb is later invoked on the worker thread rather than the caller's,
     * so a UI caller must switch threads itself. The token is optional here because getRequest
     * handles an empty jwt array.
     */
    public void doHttpPost(final String httpsUrl, final RequestBody formBody,
                           final FogCallBack fogcb, final String... jwt) {
        if (client != null) {
            new Thread() {
                public void run() {
                    try {
                        Request request = getRequest(httpsUrl, formBody, jwt);
                        if (request != null) {
                            // execute() blocks until the server answers or the call fails. That
                            // wait is safe only because it runs on this dedicated thread.
                            Response response = client
                                    .newCall(request)
                                    .execute();

                            if (!response.isSuccessful()) {
                                // A non-2xx status such as 404 reaches fogcb as (404, reason
                                // phrase). The body is left unread, so close() releases the
                                // connection.
                                comfunc.failureCBFilterUser(response.code(),
                                        response.message(), fogcb);
                                response.close();
                            } else {

                                // string() reads the whole body into memory and closes it, so this
                                // path needs no separate close().
                                comfunc.succeesCBFilterUser(response.body().string(), fogcb);
                            }
                        }
                    } catch (Exception e) {
                        // Only doHttpPost logs before reporting the 20000 code. The other methods
                        // just print the stack trace.
                        Log.d("doHttpPost", "20000");
                        comfunc.failureCBFilterUser(20000, "", fogcb);
                        e.printStackTrace();
                    }

                }

            }.start();
        }
    }

    /**
     * Same flow as doHttpPost, but it sends a PUT and always needs a token.
     */
    public void doHttpPut(final String httpsUrl, final RequestBody formBody,
                          final FogCallBack fogcb, final String... jwt) {
        if (client != null) {
            new Thread() {
                public void run() {
                    try {
                        // jwt must hold at least one token. Without one, jwt[0] throws and the
                        // catch below reports it.
                        Request request = new Request.Builder()
                                .url(httpsUrl)
                                .put(formBody)
                                .addHeader("Content-Type", "application/json")
                                .addHeader("Authorization", "JWT " + jwt[0])
                                .build();

                        if (request != null) {
                            Response response = client
                                    .newCall(request)
                                    .execute();

                            if (!response.isSuccessful()) {
                                comfunc.failureCBFilterUser(response.code(), response.message(), fogcb);
                                response.close();
                            } else {
                                comfunc.succeesCBFilterUser(response.body().string(), fogcb);
                            }
                        }
                    } catch (Exception e) {
                        // As in doHttpPost, network errors and a missing token reach fogcb as code
                        // 20000 with an empty message.
                        comfunc.failureCBFilterUser(20000, "", fogcb);
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }


    /**
     * Sends a GET with a JSON Content-Type and a required token. With an empty jwt array, jwt[0]
     * throws, and fogcb receives code 20000.
     */
    public void doHttpGet(final String httpsUrl, final FogCallBack fogcb, final String... jwt) {
        if (client != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Request request = new Request.Builder()
                                .url(httpsUrl)
                                .addHeader("Content-Type", "application/json")
                                .addHeader("Authorization", "JWT " + jwt[0])
                                .build();


                        if (request != null) {
                            Response response = client.newCall(request).execute();
                            if (!response.isSuccessful()) {
                                comfunc.failureCBFilterUser(response.code(), response.message(), fogcb);
                                response.close();
                            } else {
                                comfunc.succeesCBFilterUser(response.body().string(), fogcb);
                            }
                        }
                    } catch (Exception e) {
                        comfunc.failureCBFilterUser(20000, "", fogcb);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Sends a bare GET to the exact URL with no Content-Type or Authorization header, so it needs
     * no token.
     */
    public void doHttpGetNoHeader(final String httpsUrl, final FogCallBack fogcb) {
        if (client != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Request request = new Request.Builder().url(httpsUrl).build();

                        if (request != null) {
                            Response response = client.newCall(request).execute();
                            if (!response.isSuccessful()) {
                                comfunc.failureCBFilterUser(response.code(), response.message(), fogcb);
                                response.close();
                            } else {
                                comfunc.succeesCBFilterUser(response.body().string(), fogcb);
                            }
                        }
                    } catch (Exception e) {
                        comfunc.failureCBFilterUser(20000, "", fogcb);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Builds the query string from params, logs the full URL, then sends a GET with only the
     * Authorization header. jwt[0] is required here too.
     */
    public void doHttpGetOther(final String httpsUrl, final LinkedHashMap<String, String> params,
                               final FogCallBack fogcb, final String... jwt) {
        if (client != null) {
            new Thread() {
                @Override
                public void run() {
                    // The URL is built before the try block, so an exception from
                    // attachHttpGetParams is not reported to fogcb as 20000.
                    String requestUrl = attachHttpGetParams(httpsUrl, params);
                    Log.d("get_url", requestUrl);
                    try {
                        Request request = new Request.Builder()
                                .url(requestUrl)
                                .addHeader("Authorization", "JWT " + jwt[0])
                                .get()
                                .build();

                        if (request != null) {
                            Response response = client.newCall(request).execute();
                            if (!response.isSuccessful()) {
                                comfunc.failureCBFilterUser(response.code(), response.message(), fogcb);
                                response.close();
                            } else {
                                comfunc.succeesCBFilterUser(response.body().string(), fogcb);
                            }
                        }
                    } catch (Exception e) {
                        comfunc.failureCBFilterUser(20000, "", fogcb);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Like doHttpPost with a required token, but it sets no Content-Type header. Any media type
     * comes only from formBody itself.
     */
    public void doHttpPostOther(final String httpsUrl, final RequestBody formBody,
                                final FogCallBack fogcb, final String... jwt) {
        if (client != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Request request = new Request.Builder()
                                .url(httpsUrl)
                                .post(formBody)
                                .addHeader("Authorization", "JWT " + jwt[0])
                                .build();

                        if (request != null) {
                            Response response = client.newCall(request).execute();
                            if (!response.isSuccessful()) {
                                comfunc.failureCBFilterUser(response.code(), response.message(), fogcb);
                                response.close();
                            } else {
                                comfunc.succeesCBFilterUser(response.body().string(), fogcb);
                            }
                        }
                    } catch (Exception e) {
                        comfunc.failureCBFilterUser(20000, "", fogcb);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    // Appends the map entries as "?k1=v1&k2=v2..." in insertion order.
    public static String attachHttpGetParams(String url, LinkedHashMap<String, String> params) {

        // Both iterators walk the same LinkedHashMap order, so the i-th key lines up with the i-th
        // value.
        Iterator<String> keys = params.keySet().iterator();
        Iterator<String> values = params.values().iterator();

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("?");
        // Keys and values are appended as given, with no encoding. For {a=1, b=2} the loop gives
        // "?a=1&b=2". An empty map still gives "?", so the result is url + "?".
        for (int i = 0; i < params.size(); i++) {
            stringBuffer.append(keys.next() + "=" + values.next());

            // A separator goes after every entry except the last. With size 2, "&" follows i=0 but
            // not i=1.
            if (i != params.size() - 1) {
                stringBuffer.append("&");
            }
        }

        return url + stringBuffer.toString();
    }

    /**
     * Adds a single pair with no encoding, so ("u", "id", "7") gives "u?id=7". It always inserts
     * "?", so the URL must not already have a query string.
     */
    public static String attachHttpGetParam(String url, String name, String value) {
        return url + "?" + name + "=" + value;
    }
}
