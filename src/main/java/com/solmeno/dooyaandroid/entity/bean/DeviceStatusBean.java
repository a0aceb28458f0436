/*
 * Maps a curtain status object to two wrapped values, each read from a nested {"value": "..."}
 * object. Both values are kept as strings, so callers must parse the position, for example "45" to
 * 45. A key that is missing from the JSON leaves its field null.
 */
package com.solmeno.dooyaandroid.entity.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A curtain's status (core.device.get.status and status pushes), read from the JSON keys
 * CurtainPosition ("0".."100") and CurtainOperation, each {"value": "..."}.
 */
public class DeviceStatusBean {

    /**
     * The annotation ties this field to the capitalised JSON key, because the key's case differs
     * from the Java field name.
     */
    @JSONField(name = "CurtainPosition")
    private Value curtainPosition;

    @JSONField(name = "CurtainOperation")
    private Value curtainOperation;

    public DeviceStatusBean() {
    }

    public DeviceStatusBean(Value curtainPosition, Value curtainOperation) {
        this.curtainPosition = curtainPosition;
        this.curtainOperation = curtainOperation;
    }

    public Value getCurtainPosition() {
        return curtainPosition;
    }

    public void setCurtainPosition(Value curtainPosition) {
        this.curtainPosition = curtainPosition;
    }

    public Value getCurtainOperation() {
        return curtainOperation;
    }

    public void setCurtainOperation(Value curtainOperation) {
        this.curtainOperation = curtainOperation;
    }

    /**
     * Both status entries share this wrapper. A missing inner "value" leaves value null even when
     * the outer object is present.
     */
    public static class Value {

        private String value;

        public Value() {
        }

        public Value(String value) {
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
