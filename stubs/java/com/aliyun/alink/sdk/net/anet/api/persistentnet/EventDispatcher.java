/**
 * Stand-in for the Alink SDK's EventDispatcher (not the real SDK): hands the pushes of the
 * in-memory curtains (see ALinkBusinessEx) to the registered listeners. The stand-in always
 * delivers on the main thread, so the register flag is accepted and not used.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

    private static EventDispatcher instance;

    private final List<IOnPushListener> listeners = new ArrayList<>();

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public synchronized void registerOnPushListener(IOnPushListener listener, boolean flag) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterOnPushListener(IOnPushListener listener) {
        listeners.remove(listener);
    }

    /**
     * Used by the stand-in devices: gives the push to every listener whose filter accepts its
     * method. Goes over a copy, so a listener may unregister while the push is delivered.
     */
    public void push(String method, String command) {
        List<IOnPushListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (IOnPushListener listener : copy) {
            if (listener.filter(method)) {
                listener.onCommand(command);
            }
        }
    }
}
