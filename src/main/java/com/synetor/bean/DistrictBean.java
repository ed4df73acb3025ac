package com.synetor.bean;

/**
 * Holds a district's server id and its display name.
 */
public class DistrictBean {

    String districtId;
    String districtName;

    public DistrictBean(String districtId, String districtName) {
        this.districtId = districtId;
        this.districtName = districtName;
    }
}
