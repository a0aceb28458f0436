package com.solmeno.dooyaandroid.entity.bean;

/**
 * The "meta" part every Fog reply carries: code 0 is success, any other code a business error
 * described by message.
 */
public class BaseBean {

    private Meta meta;

    public BaseBean() {
    }

    public BaseBean(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public static class Meta {

        private int code;
        private String message;

        public Meta() {
        }

        public Meta(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
