/*
 * Process-wide holder for one OnEquipRefreshListener, so any code can trigger an equipment refresh
 * through getInstance. The eagerly created singleton keeps a single listener: setting another one
 * replaces the previous one, and firing while none is set does nothing.
 */
package com.solmeno.dooyaandroid.listener.manager;

import com.solmeno.dooyaandroid.listener.OnEquipRefreshListener;

public class OnEquipmentRefreshManager {

    private static final OnEquipmentRefreshManager manager=new OnEquipmentRefreshManager();

    private OnEquipmentRefreshManager() {
    }

    public static OnEquipmentRefreshManager getInstance() {
        return manager;
    }

    private OnEquipRefreshListener onEquipRefreshListener;

    public void setOnEquipRefreshListener(OnEquipRefreshListener onEquipRefreshListener) {
        this.onEquipRefreshListener = onEquipRefreshListener;
    }

    /**
     * Passing null to the setter turns this into a no-op.
     */
    public void doOnEquipRefreshListener() {
        if (onEquipRefreshListener != null) {
            onEquipRefreshListener.onEquipRefresh();
        }
    }
}
