/*
 * Edits the shipping address. onCreate wires the views and calls loadAddress, which fetches the
 * saved address from /userinfo/useraddress and fills the four fields. The area comes from
 * CityPickerDialogActivity, which onSelectArea starts and onActivityResult reads back under
 * request code 1000. onSubmit posts all four values to /userinfo/modifyaddress, then closes the
 * screen and posts a ProfileCompletedEvent on the default EventBus.
 */
package com.landevan.ubabe.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.widget.citypicker.CityPickerDialogActivity;
import com.landevan.ubabe.login.ProfileCompletedEvent;
import com.landevan.ubabe.mine.model.AddressInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.callback.HttpListener;

import zhongan.com.sonny.R;

public class SetAddrActivity extends BaseActivity {

    private EditText nameInput;
    private EditText phoneInput;
    private EditText addressInput;
    private TextView areaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setaddr);

        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title_bar_text_view);
        titleView.setText("收货地址");
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        addressInput = (EditText) findViewById(R.id.et_addr);
        areaView = (TextView) findViewById(R.id.tv_area);
        // 提交
        View submit = findViewById(R.id.btn_save);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
            }
        });

        loadAddress();
    }

    /**
     * The loading shown here is hidden in onFinish; if the fetch fails, the fields stay empty for
     * the user to fill in.
     */
    private void loadAddress() {
        showLoading();

        Map<String, String> args = new HashMap<>();
        new ApiRequest("/userinfo/useraddress")
                .get(args, new HttpCallback<AddressInfo>() {
                    @Override
                    public void onSuccess(AddressInfo result) {
                        nameInput.setText(result.receiverName);
                        phoneInput.setText(result.receiverPhone);
                        addressInput.setText(result.detailAddress);
                        areaView.setText(result.area);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });

    }

    public void onSelectArea(View btn) {
        startActivityForResult(new Intent(this,CityPickerDialogActivity.class),1000);
    }

    //提交
    public void onSubmit(View btn) {
        // Name, phone and detailed address are required, but the area is not checked, so
        // receiver_area may be posted as an empty string.
        if (TextUtils.isEmpty(nameInput.getText().toString()) || TextUtils.isEmpty(phoneInput.getText().toString()) || TextUtils.isEmpty(addressInput.getText().toString())) {
            Router.toast(this, "请填写全部资料");
            return;
        }

        showLoading();

        Map<String, String> args = new HashMap<>();
        args.put("receiver_name", nameInput.getText().toString());
        args.put("receiver_phone", phoneInput.getText().toString());
        args.put("receiver_area", areaView.getText().toString());
        args.put("receiver_detail_area", addressInput.getText().toString());
        new ApiRequest("/userinfo/modifyaddress")
                .post(args, new HttpListener() {
                    @Override
                    public void onSuccess() {
                        // The event is posted only on success and tells listeners that the profile
                        // has been completed.
                        finish();
                        EventBus.getDefault().post(new ProfileCompletedEvent());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null){
              // Only results from the city picker started with code 1000 are read. The three names
              // are joined with single spaces; for example, province A, city B and district C give
              // A B C.
              if(requestCode==1000){
                  String province=data.getStringExtra("ProviceName");
                  String city=data.getStringExtra("CityName");
                  String area=data.getStringExtra("DistrictName");
                  areaView.setText(province+" "+city+" "+area);
                }
            }
    }

}
