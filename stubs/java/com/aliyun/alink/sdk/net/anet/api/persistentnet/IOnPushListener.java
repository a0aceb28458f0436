/**
 * Stand-in for the Alink SDK's IOnPushListener (not the real SDK): receives the JSON messages
 * devices push through the persistent connection.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface IOnPushListener {
    void onCommand(String command);

    boolean filter(String method);
}
