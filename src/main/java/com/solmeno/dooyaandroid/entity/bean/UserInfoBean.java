/*
 * Holds a user profile reply: the inherited meta, plus a data object with avatar, nickname, phone,
 * age, gender and city. Every profile field is a plain string, including age. Numeric use
 * therefore needs parsing by the caller.
 */
package com.solmeno.dooyaandroid.entity.bean;

/**
 * Reply of getuserinfo and updateuserinfo: meta, and data with the profile. Every field is a
 * string and stays null when the server leaves it out.
 */
public class UserInfoBean extends BaseBean {

    /**
     * Null when the reply carries no data, for example alongside a non-zero meta code. Check meta
     * before reading this.
     */
    private Data data;

    public UserInfoBean() {
    }

    public UserInfoBean(Meta meta, Data data) {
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
         * Holds what the server sends for the avatar, unchanged.
         */
        private String avatar;
        private String nickname;
        private String phone;
        /**
         * Kept as a string, so "25" must be parsed before arithmetic, and a non-numeric value
         * fails there.
         */
        private String age;
        private String gender;
        /**
         * A single free string. It is not split into province, city or district.
         */
        private String city;

        public Data() {
        }

        public Data(String avatar, String nickname, String phone, String age, String gender, String city) {
            this.avatar = avatar;
            this.nickname = nickname;
            this.phone = phone;
            this.age = age;
            this.gender = gender;
            this.city = city;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
