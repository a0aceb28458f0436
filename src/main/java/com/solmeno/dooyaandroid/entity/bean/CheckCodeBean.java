/*
 * Holds the checkvercode reply: the inherited meta with its status code and message, plus a data
 * object whose only field is the token.
 */
package com.solmeno.dooyaandroid.entity.bean;

/**
 * Reply of checkvercode: meta, and data with the token that setting the password needs.
 */
public class CheckCodeBean extends BaseBean {

    private Data data;

    public CheckCodeBean() {
    }

    public CheckCodeBean(Meta meta, Data data) {
        super(meta);
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * Null while the server's data object leaves out "token", or when data itself is absent.
         */
        private String token;

        public Data() {
        }

        public Data(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
