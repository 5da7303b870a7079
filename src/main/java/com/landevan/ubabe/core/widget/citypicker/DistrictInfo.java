/*
 * Holds one district's fixed name and code; ProvinceXmlHandler creates one for each district
 * element it reads.
 */
package com.landevan.ubabe.core.widget.citypicker;

/**
 * A district (区/县) with its zip code.
 */
public class DistrictInfo {

    private final String name;

    /**
     * Taken from the zipcode attribute, so it is null when the element has none.
     */
    private final String code;

    public DistrictInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
