package com.synetor.bean;

/**
 * Holds a country's server id and its display name.
 */
public class CountryBean {

    String countryId;
    String countryName;

    public CountryBean(String countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public String getCountryId() {
        return countryId;
    }
}
