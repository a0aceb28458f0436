package com.solmeno.dooyaandroid.entity.bean;

import java.util.ArrayList;

/**
 * The area tree under "message": its "districts" are the countries. The no-arg constructor leaves
 * it null until set.
 */
public class AreaInfoBean {

    private ArrayList<AreaCountryBean> districts;

    public AreaInfoBean() {
    }

    public AreaInfoBean(ArrayList<AreaCountryBean> districts) {
        this.districts = districts;
    }

    public ArrayList<AreaCountryBean> getDistricts() {
        return districts;
    }

    public void setDistricts(ArrayList<AreaCountryBean> districts) {
        this.districts = districts;
    }
}
