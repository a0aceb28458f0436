/*
 * Holds one refresh listener in a process-wide singleton, so any code can ask the registered view
 * to refresh. Each new listener replaces the previous one, and with none set both triggers do
 * nothing.
 */
package com.solmeno.dooyaandroid.listener.manager;

import com.solmeno.dooyaandroid.listener.OnRefreshViewListener;

public class OnRefreshViewManager {

    private static final OnRefreshViewManager manager = new OnRefreshViewManager();

    private OnRefreshViewManager() {
    }

    public static OnRefreshViewManager getInstance() {
        return manager;
    }

    private OnRefreshViewListener onRefreshViewListener;

    /**
     * Passing null unregisters the listener, so later triggers do nothing.
     */
    public void setOnRefreshViewListener(OnRefreshViewListener onRefreshViewListener) {
        this.onRefreshViewListener = onRefreshViewListener;
    }

    public void doOnRefreshViewListener() {
        if (onRefreshViewListener != null) {
            onRefreshViewListener.onRefresh();
        }
    }

    public void doOnRefreshPrivateViewListener() {
        if (onRefreshViewListener != null) {
            onRefreshViewListener.onRefreshPrivate();
        }
    }
}
