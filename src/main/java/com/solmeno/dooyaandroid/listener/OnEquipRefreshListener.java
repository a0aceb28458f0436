/*
 * Callback that refreshes the first-level menu screen, fired through OnEquipmentRefreshManager.
 */
package com.solmeno.dooyaandroid.listener;

public interface OnEquipRefreshListener {


    /*
     * 刷新1级菜单界面
     */
    public void onEquipRefresh();
}
