package com.landevan.ubabe.core.widget.citypicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A city with its districts in reading order.
 */
public class CityInfo {

    private final String name;

    private final List<DistrictInfo> districtList = new ArrayList<>();

    public CityInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list; ProvinceXmlHandler adds to it while parsing.
     */
    public List<DistrictInfo> getDistrictList() {
        return districtList;
    }
}
