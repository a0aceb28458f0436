package com.solmeno.dooyaandroid.entity.bean;

/**
 * Reply of login and of refreshtoken: meta, and data with the token (and, for login, the client
 * id; refreshtoken leaves it null).
 */
public class LoginBean extends BaseBean {

    private Data data;

    public LoginBean() {
    }

    public LoginBean(Meta meta, Data data) {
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

        private String token;
        private String clientid;

        public Data() {
        }

        public Data(String token, String clientid) {
            this.token = token;
            this.clientid = clientid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getClientid() {
            return clientid;
        }

        public void setClientid(String clientid) {
            this.clientid = clientid;
        }
    }
}
