package com.solmeno.dooyaandroid.entity.bean;

/**
 * A district (county), the last level of the area tree: only its name.
 */
public class AreaDistrictBean {

    private String name;

    public AreaDistrictBean() {
    }

    public AreaDistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
