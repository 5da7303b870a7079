package com.landevan.ubabe.core.widget.citypicker;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the province data file:
 * <pre>
 * &lt;root&gt;
 *   &lt;province name="..."&gt;
 *     &lt;city name="..."&gt;
 *       &lt;district name="..." zipcode="..."/&gt;
 *     &lt;/city&gt;
 *   &lt;/province&gt;
 * &lt;/root&gt;
 * </pre>
 * A city outside a province, or a district outside a city, is skipped.
 */
public class ProvinceXmlHandler extends DefaultHandler {

    private final List<ProvinceInfo> provinceList = new ArrayList<>();

    private ProvinceInfo currentProvince;

    private CityInfo currentCity;

    /**
     * The provinces read so far, in document order.
     */
    public List<ProvinceInfo> getDataList() {
        return provinceList;
    }

    @Override
    public void startDocument() throws SAXException {
        provinceList.clear();
        currentProvince = null;
        currentCity = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String tag = elementName(localName, qName);
        if ("province".equals(tag)) {
            currentProvince = new ProvinceInfo(attributes.getValue("name"));
            provinceList.add(currentProvince);
        } else if ("city".equals(tag)) {
            if (currentProvince != null) {
                currentCity = new CityInfo(attributes.getValue("name"));
                currentProvince.getCityList().add(currentCity);
            }
        } else if ("district".equals(tag)) {
            if (currentCity != null) {
                currentCity.getDistrictList().add(
                        new DistrictInfo(attributes.getValue("name"), attributes.getValue("zipcode")));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = elementName(localName, qName);
        if ("province".equals(tag)) {
            currentProvince = null;
            currentCity = null;
        } else if ("city".equals(tag)) {
            currentCity = null;
        }
    }

    /**
     * Parsers that are not namespace aware give the name only as qName.
     */
    private static String elementName(String localName, String qName) {
        return localName != null && localName.length() > 0 ? localName : qName;
    }
}
