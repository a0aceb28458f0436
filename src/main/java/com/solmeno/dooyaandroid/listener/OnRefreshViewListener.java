/*
 * Two callbacks that redraw the whole UI, one for cloud updates and one for LAN updates.
 */
package com.solmeno.dooyaandroid.listener;

public interface OnRefreshViewListener {
	/**
	 * 云端刷新整个UI界面
	 */
	public void onRefresh();
	
	/**
	 * 局域网刷新整个UI界面
	 */
	public void onRefreshPrivate();
}
