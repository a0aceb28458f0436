package com.solmeno.dooyaandroid.entity.bean;

import java.util.ArrayList;

/**
 * A city: its name and its districts (counties) under "districts". The no-arg constructor leaves
 * both null until set.
 */
public class AreaCityBean {

    private String name;
    private ArrayList<AreaDistrictBean> districts;

    public AreaCityBean() {
    }

    public AreaCityBean(String name, ArrayList<AreaDistrictBean> districts) {
        this.name = name;
        this.districts = districts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AreaDistrictBean> getDistricts() {
        return districts;
    }

    public void setDistricts(ArrayList<AreaDistrictBean> districts) {
        this.districts = districts;
    }
}
