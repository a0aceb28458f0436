/*
 * Plain bean holding a list of AreaProvinceBean districts, with a no-argument constructor, getter
 * and setter; the list is stored and returned without copying.
 */
package com.solmeno.dooyaandroid.entity.bean;

import java.util.ArrayList;

public class AreaCountryBean {

    private ArrayList<AreaProvinceBean> districts;

    public AreaCountryBean() {
    }

    public AreaCountryBean(ArrayList<AreaProvinceBean> districts) {
        this.districts = districts;
    }

    public ArrayList<AreaProvinceBean> getDistricts() {
        return districts;
    }

    public void setDistricts(ArrayList<AreaProvinceBean> districts) {
        this.districts = districts;
    }
}
