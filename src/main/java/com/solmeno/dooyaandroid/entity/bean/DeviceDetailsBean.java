/*
 * Holds a device's details as plain strings: its uuid, the nickname shown to the user, and its
 * model. Each field stays null when the reply leaves it out.
 */
package com.solmeno.dooyaandroid.entity.bean;

/**
 * A device's details (core.device.getdetail).
 */
public class DeviceDetailsBean {

    private String uuid;
    /**
     * May differ from the uuid, and may be null when no nickname is set.
     */
    private String nickName;
    private String model;

    public DeviceDetailsBean() {
    }

    public DeviceDetailsBean(String uuid, String nickName, String model) {
        this.uuid = uuid;
        this.nickName = nickName;
        this.model = model;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
