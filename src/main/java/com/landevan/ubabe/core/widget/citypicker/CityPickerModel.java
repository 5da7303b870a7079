/*
 * Parses the province, city and district tree from an XML asset with a SAX parser and flattens it
 * into a province array plus string-keyed maps that the picker wheels index into. loadProvinceData
 * must run before any of these fields are read; until then provinces and the selected province and
 * city are null. Loading sets the selected fields to the first province, its first city and that
 * city's first district. Subclasses overwrite those fields as the user scrolls.
 */
package com.landevan.ubabe.core.widget.citypicker;

import android.content.res.AssetManager;

import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.widget.citypicker.CityInfo;
import com.landevan.ubabe.core.widget.citypicker.DistrictInfo;
import com.landevan.ubabe.core.widget.citypicker.ProvinceInfo;
import com.landevan.ubabe.core.widget.citypicker.ProvinceXmlHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 城市选择器的Model层
 */
public class CityPickerModel extends BaseActivity{

  protected String[] provinces;

  /**
   * Province name to its city names, in file order.
   */
  protected Map<String, String[]> cityMap = new HashMap<String, String[]>();

  /**
   * "Province/City" to district names, so cities with the same name keep their own districts.
   */
  protected Map<String, String[]> districtMap = new HashMap<String, String[]>();

  /**
   * "Province/City/District" to district code, so districts with the same name keep their own code.
   */
  protected Map<String, String> districtCodeMap = new HashMap<String, String>();


  protected String selectedProvince;

  protected String selectedCity;

  /**
   * Starts as an empty string rather than null, and stays that way until loading picks the first
   * district.
   */
  protected String selectedDistrict = "";

  protected String selectedDistrictCode = "";


  /**
   * 解析省市区的XML数据
   */
  protected void loadProvinceData(AssetManager assets) {
    List<ProvinceInfo> provinceList = null;
    InputStream inputStream = null;
    try {
      // 获取解析器
      inputStream = assets.open("province_data.xml");
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser parser = spf.newSAXParser();

      // 得到解析后的城市列表
      ProvinceXmlHandler handler = new ProvinceXmlHandler();

      // The handler collects the parsed tree while the SAX parser streams the file; getDataList
      // reads the result afterwards.
      parser.parse(inputStream, handler);
      inputStream.close();
      provinceList = handler.getDataList();

      // * 初始化默认选中的省、市、区
      if (provinceList != null && !provinceList.isEmpty()) {
        selectedProvince = provinceList.get(0).getName();
        List<CityInfo> cityList = provinceList.get(0).getCityList();
        if (cityList != null && !cityList.isEmpty()) {
          selectedCity = cityList.get(0).getName();
          List<DistrictInfo> districtList = cityList.get(0).getDistrictList();
          selectedDistrict = districtList.get(0).getName();
          selectedDistrictCode = districtList.get(0).getCode();
        }
      }
      // provinces, cityMap and districtMap all keep file order, so wheel index i matches entry i
      // of provinceList.
      provinces = new String[provinceList.size()];

      for (int i = 0; i < provinceList.size(); i++) {
        // 遍历所有省的数据
        provinces[i] = provinceList.get(i).getName();
        List<CityInfo> cityList = provinceList.get(i).getCityList();
        String[] cities = new String[cityList.size()];
        for (int j = 0; j < cityList.size(); j++) {
          // 遍历省下面的所有市的数据
          cities[j] = cityList.get(j).getName();
          List<DistrictInfo> districtList = cityList.get(j).getDistrictList();
          String[] districtNameArray = new String[districtList.size()];
          DistrictInfo[] districtArray = new DistrictInfo[districtList.size()];
          for (int k = 0; k < districtList.size(); k++) {
            // 遍历市下面所有区/县的数据
            DistrictInfo districtInfo = new DistrictInfo(districtList.get(k).getName(), districtList.get(k).getCode());
            // For province P, city C and district D the key is "P/C/D"; a later entry with the
            // same three names replaces the earlier code.
            districtCodeMap.put(provinces[i] + "/" + cities[j] + "/" + districtList.get(k).getName(), districtList.get(k).getCode());
            // 区/县对于的邮编，保存到districtCodeMap
            districtArray[k] = districtInfo;
            districtNameArray[k] = districtInfo.getName();
          }
          // * 市-区/县的数据，保存到districtMap
          districtMap.put(provinces[i] + "/" + cities[j], districtNameArray);
        }
        // * 省-市的数据，保存到cityMap
        cityMap.put(provinceList.get(i).getName(), cities);
      }
    } catch (Throwable e) {
      // Any failure, including a missing asset or a parse error, is only printed. Every field
      // keeps whatever was filled in before the failure.
      e.printStackTrace();
    }
  }
}
