package com.solmeno.dooyaandroid.entity.bean;

/**
 * A device's private data (uc.privatedata.get): dataKey is the device uuid, dataString the saved
 * value ("" when nothing was saved).
 */
public class PrivateDetailsBean {

    private String dataKey;
    private String dataString;

    public PrivateDetailsBean() {
    }

    public PrivateDetailsBean(String dataKey, String dataString) {
        this.dataKey = dataKey;
        this.dataString = dataString;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }
}
