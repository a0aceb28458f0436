/*
 * Process-wide holder for one OnSlideRefreshListener, reached through the eager singleton from
 * getInstance. Only the most recently set listener is kept, and firing with no listener set does
 * nothing.
 */
package com.solmeno.dooyaandroid.listener.manager;

import com.solmeno.dooyaandroid.listener.OnSlideRefreshListener;

public class OnSlideRefreshManager {

    private static final OnSlideRefreshManager manager=new OnSlideRefreshManager();

    private OnSlideRefreshManager() {
    }

    public static OnSlideRefreshManager getInstance() {
        return manager;
    }

    private OnSlideRefreshListener onSlideRefreshListener;

    public void setOnSlideRefreshListener(OnSlideRefreshListener onSlideRefreshListener) {
        this.onSlideRefreshListener = onSlideRefreshListener;
    }

    /**
     * Runs on the caller's thread; a listener cleared with null is skipped.
     */
    public void doOnSlideRefreshListener() {
        if (onSlideRefreshListener != null) {
            onSlideRefreshListener.onRefreshSlide();
        }
    }
}
