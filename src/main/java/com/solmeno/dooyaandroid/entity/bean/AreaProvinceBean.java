package com.solmeno.dooyaandroid.entity.bean;

import java.util.ArrayList;

/**
 * A province: its name and its cities under "districts". The no-arg constructor leaves both null
 * until set.
 */
public class AreaProvinceBean {

    private String name;
    private ArrayList<AreaCityBean> districts;

    public AreaProvinceBean() {
    }

    public AreaProvinceBean(String name, ArrayList<AreaCityBean> districts) {
        this.name = name;
        this.districts = districts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AreaCityBean> getDistricts() {
        return districts;
    }

    public void setDistricts(ArrayList<AreaCityBean> districts) {
        this.districts = districts;
    }
}
