/*
 * Plain bean wrapping one AreaInfoBean under the name message, with a no-argument constructor,
 * getter and setter.
 */
package com.solmeno.dooyaandroid.entity.bean;

public class AreaMessageBean {

    private AreaInfoBean message;

    public AreaMessageBean() {
    }

    public AreaMessageBean(AreaInfoBean message) {
        this.message = message;
    }

    public AreaInfoBean getMessage() {
        return message;
    }

    public void setMessage(AreaInfoBean message) {
        this.message = message;
    }
}
