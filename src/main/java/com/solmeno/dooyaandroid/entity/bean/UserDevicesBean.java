/*
 * Holds one entry of the user's device list: the uuid, nickname, display name and model as
 * strings, plus a wrapped online state. The online state is a nested object with a single string
 * value. A device counts as online only when that value is "on". Fields missing from the reply
 * stay null.
 */
package com.solmeno.dooyaandroid.entity.bean;

/**
 * One device of the user's device list (core.devices.getbyuser). onlineState.value is "on" while
 * the device is online.
 */
public class UserDevicesBean {

    private String uuid;
    private String nickName;
    /**
     * Kept apart from nickName, so the two names can differ.
     */
    private String displayName;
    private String model;
    /**
     * Null when the reply has no onlineState object. Callers testing for "on" must check this
     * before reading getValue.
     */
    private OnlineState onlineState;

    public UserDevicesBean() {
    }

    public UserDevicesBean(String uuid, String nickName, String displayName, String model, OnlineState onlineState) {
        this.uuid = uuid;
        this.nickName = nickName;
        this.displayName = displayName;
        this.model = model;
        this.onlineState = onlineState;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public OnlineState getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(OnlineState onlineState) {
        this.onlineState = onlineState;
    }

    /**
     * Wraps the single "value" key of the nested onlineState object.
     */
    public static class OnlineState {

        private String value;

        public OnlineState() {
        }

        public OnlineState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
