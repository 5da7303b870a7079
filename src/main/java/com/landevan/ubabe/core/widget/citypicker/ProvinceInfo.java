package com.landevan.ubabe.core.widget.citypicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A province with its cities in reading order.
 */
public class ProvinceInfo {

    private final String name;

    private final List<CityInfo> cityList = new ArrayList<>();

    public ProvinceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list; ProvinceXmlHandler adds to it while parsing.
     */
    public List<CityInfo> getCityList() {
        return cityList;
    }
}
