/*
 * Single callback that OnSlideRefreshManager fires when a slide refresh is requested.
 */
package com.solmeno.dooyaandroid.listener;

public interface OnSlideRefreshListener {

	public void onRefreshSlide();
}
