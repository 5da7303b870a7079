/*
 * Shows three linked wheels for province, city and district, fills them from the arrays and maps
 * that CityPickerModel builds from an XML asset, and hands the chosen names back to the caller as
 * an activity result. onCreate inflates the layout, binds the views, attaches listeners and only
 * then loads data, so every wheel exists before an adapter is set on it. Turning the province
 * wheel rebuilds the city wheel, which in turn rebuilds the district wheel. Turning the city wheel
 * rebuilds only the district wheel. Each rebuild resets the rebuilt wheel to its first item. The
 * selected names are fields inherited from the model, and the confirm button reads them.
 */
package com.landevan.ubabe.core.widget.citypicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.landevan.ubabe.core.widget.wheel.widget.WheelView;
import com.landevan.ubabe.core.widget.wheel.widget.OnWheelChangedListener;
import com.landevan.ubabe.core.widget.wheel.widget.adapters.WheelArrayAdapter;

import zhongan.com.sonny.R;

/**
 * 城市选择器，采用xml存储城市信息
 */
public class CityPickerDialogActivity extends com.landevan.ubabe.core.widget.citypicker.CityPickerModel implements OnWheelChangedListener {

  private WheelView provinceWheel;

  private WheelView cityWheel;

  private WheelView districtWheel;

  private TextView cancelButton;

  private TextView confirmButton;

  private com.landevan.ubabe.core.widget.citypicker.CityPickerDialogActivity.OnCityPickedListener listener;

  public void setListener(com.landevan.ubabe.core.widget.citypicker.CityPickerDialogActivity.OnCityPickedListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews, because findViewById only finds views in the
    // inflated content.
    setContentView(R.layout.dialog_citypicker);

    initViews();
    setListeners();
    initData();
  }

  private void initViews() {
    provinceWheel = (WheelView) findViewById(R.id.id_province);
    cityWheel = (WheelView) findViewById(R.id.id_city);
    districtWheel = (WheelView) findViewById(R.id.id_district);
    cancelButton = (TextView) findViewById(R.id.tv_cancle);
    confirmButton = (TextView) findViewById(R.id.tv_confirm);
  }

  private void setListeners() {
    provinceWheel.addChangingListener(this);
    cityWheel.addChangingListener(this);
    districtWheel.addChangingListener(this);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel finishes without calling setResult, so the starting activity receives the default
        // RESULT_CANCELED and no extras.
        finish();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent();
        // The keys are "ProviceName" as spelled here, "CityName" and "DistrictName".
        intent.putExtra("ProviceName", selectedProvince);
        intent.putExtra("CityName", selectedCity);
        intent.putExtra("DistrictName", selectedDistrict);
        // RESULT_OK together with the intent lets the starting activity read the three names in
        // onActivityResult.
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  private void initData() {
    loadProvinceData(getAssets());
    // The province adapter is built once here; the city and district adapters are rebuilt on every
    // change because their contents depend on the current selection.
    provinceWheel.setViewAdapter(new WheelArrayAdapter<String>(this, provinces));
    // 设置可见条目数量
    provinceWheel.setVisibleItems(7);
    cityWheel.setVisibleItems(7);
    districtWheel.setVisibleItems(7);
    // Fills the city and district wheels for the first province, so all three wheels show data
    // before any scroll.
    updateCities();
    updateDistricts();
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
    if (wheel == provinceWheel) {
      updateCities();
    } else if (wheel == cityWheel) {
      updateDistricts();
    } else if (wheel == districtWheel) {
      // The district list is found under the same "Province/City" key the model used. For province
      // A and city B the key is "A/B", and the new index picks the name from that array. The code
      // is then looked up under "A/B/" plus that name.
      selectedDistrict = districtMap.get(selectedProvince + "/" + selectedCity)[newValue];
      selectedDistrictCode = districtCodeMap.get(selectedProvince + "/" + selectedCity + "/" + selectedDistrict);
    }
  }

  private void updateDistricts() {
    int cityIndex = cityWheel.getCurrentItem();
    // When called from updateCities, the city wheel has just been reset to 0, so this picks the
    // first city of the new province.
    selectedCity = cityMap.get(selectedProvince)[cityIndex];

    String[] areas = districtMap.get(selectedProvince + "/" + selectedCity);
    // A province/city pair with no district entry gets a wheel with one blank row instead of a
    // null array.
    if (areas == null) {
      areas = new String[]{""};
    }
    districtWheel.setViewAdapter(new WheelArrayAdapter<String>(this, areas));
    districtWheel.setCurrentItem(0);
  }

  private void updateCities() {
    int provinceIndex = provinceWheel.getCurrentItem();
    // The wheel index maps directly to the provinces array, whose order is the order of the XML
    // file.
    selectedProvince = provinces[provinceIndex];

    String[] cities = cityMap.get(selectedProvince);
    if (cities == null) {
      cities = new String[]{""};
    }

    cityWheel.setViewAdapter(new WheelArrayAdapter<String>(this, cities));
    cityWheel.setCurrentItem(0);
    updateDistricts();
  }

  /**
   * Callback shape for a picked location, carrying the district code as well as the three names.
   */
  public interface OnCityPickedListener {
    void onCityPicked(String province, String city, String district, String districtCode);
  }
}
