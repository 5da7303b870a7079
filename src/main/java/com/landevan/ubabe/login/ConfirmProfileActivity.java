/*
 * Shows a profile confirmation form. It pre-fills the baby's name and birthday from AccountManager
 * and the receiver address from /userinfo/useraddress, then posts the form to
 * /userinfo/confirmdata. The birthday is kept as three ints, where -1 means unset, and only
 * setBirthday assigns them; each call also refreshes the label and fetches the lesson period for
 * that date. The receiver area comes from the server or from CityPickerDialogActivity via
 * onActivityResult. Between onCreate and onDestroy the activity is registered on EventBus, so a
 * UserInfoChangedEvent re-reads the name and birthday.
 */
package com.landevan.ubabe.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.api.UserInfoChangedEvent;
import com.landevan.ubabe.core.widget.citypicker.CityPickerDialogActivity;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.callback.HttpListener;

import zhongan.com.sonny.R;

public class ConfirmProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parses stored babeBirthday text such as "2020-03-15". Calendar.MONTH is 0-based, so callers
     * add one to the parsed month.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private EditText nickNameEdit;
    private TextView birthdayButton;
    private TextView lessonPeriodView;
    private EditText receiverNameEdit;
    private EditText receiverPhoneEdit;
    private TextView receiverAreaButton;
    private EditText receiverAddressEdit;

    /**
     * Birthday parts, with -1 meaning not chosen. birthMonth is 1-based (March is 3), unlike
     * Calendar and DatePickerDialog, so it is converted on the way into and out of the picker.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;
    /**
     * Province, city and district joined with spaces. It stays null until the server or the picker
     * fills it, and the confirm check treats null as missing.
     */
    private String receiverArea;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_profile_activity);

        // The back button is hidden and onBackPressed does nothing, so within this class the
        // screen finishes only after a successful submit.
        findViewById(R.id.title_bar_back_button).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("资料确认");

        nickNameEdit = (EditText) findViewById(R.id.nick_name_edit_text);
        nickNameEdit.setText(AccountManager.getInstance().getBabeInfo().babeName);

        birthdayButton = (TextView) findViewById(R.id.edit_birthday_button);
        // Pre-selects the stored birthday: "2020-03-15" becomes 2020, 3, 15 after the +1 on the
        // 0-based month. If parsing throws ParseException, the parts stay at -1 and no lesson
        // period is requested.
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(DATE_FORMAT.parse(AccountManager.getInstance().getBabeInfo().babeBirthday));
            setBirthday(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        birthdayButton.setOnClickListener(this);

        lessonPeriodView = (TextView) findViewById(R.id.lesson_period_text_view);

        receiverNameEdit = (EditText) findViewById(R.id.receiver_name_edit_text);
        receiverPhoneEdit = (EditText) findViewById(R.id.receiver_cellphone_edit_text);

        receiverAreaButton = (TextView) findViewById(R.id.receiver_area_button);
        receiverAreaButton.setOnClickListener(this);

        receiverAddressEdit = (EditText) findViewById(R.id.receiver_address_edit_text);

        findViewById(R.id.confirm_button).setOnClickListener(this);

        // Lets onEventMainThread receive UserInfoChangedEvent. This is balanced by unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        loadReceiverAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // disabled
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the picker started with CITY_PICKER_REQUEST_CODE changes
        // the area; a cancelled pick keeps the previous value. The three extras are joined with
        // single spaces.
        if (requestCode == CITY_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            receiverArea = data.getStringExtra("ProviceName") + " " + data.getStringExtra("CityName") + " " + data.getStringExtra("DistrictName");
            receiverAreaButton.setTextColor(getResources().getColor(R.color.rgb_333333));
            receiverAreaButton.setText(receiverArea);
        }
    }

    private static final int CITY_PICKER_REQUEST_CODE = 1001;

    /**
     * Expects a 1-based month. Every call also sends a lesson-period request for the new date, so
     * the initial load, the picker and UserInfoChangedEvent each trigger one.
     */
    private void setBirthday(final int year, final int month, final int day) {
        birthYear = year;
        birthMonth = month;
        birthDay = day;

        birthdayButton.setTextColor(getResources().getColor(R.color.rgb_333333));
        birthdayButton.setText(formatBirthday());

        loadLessonPeriod();
    }

    /**
     * Builds unpadded text: 2020, 3, 5 gives "2020-3-5". The same string is shown on the button
     * and sent as babe_birthday to both endpoints.
     */
    private String formatBirthday() {
        return birthYear + "-" + birthMonth + "-" + birthDay;
    }

    /**
     * Opens the picker on the stored birthday, or on today if any part is -1. For a stored month
     * of 3, index 2 is passed in, and the picker's selection gets +1 on the way back.
     */
    private void gotoChooseBirthday() {
        final Calendar calendar = Calendar.getInstance();
        int year, month, day;
        if (birthYear == -1 || birthMonth == -1 || birthDay == -1) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            year = birthYear;
            month = birthMonth - 1;
            day = birthDay;
        }

        final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                setBirthday(selectedYear, selectedMonth + 1, selectedDay);
            }
        }, year, month, day);
        dialog.setTitle("请选择宝宝出生日期");
        // Caps selection at the current moment, so a future birthday cannot be chosen.
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.show();
    }

    private void startCityPicker() {
        startActivityForResult(new Intent(this, CityPickerDialogActivity.class), CITY_PICKER_REQUEST_CODE);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.confirm_button:
                hideSoftInput();

                final String nickName = nickNameEdit.getText().toString();
                final String receiverName = receiverNameEdit.getText().toString();
                final String receiverPhone = receiverPhoneEdit.getText().toString();
                final String receiverAddress = receiverAddressEdit.getText().toString();
                // Any empty text field, unset birthday part or null area gives one toast and stops
                // the submit. The phone length is checked only after this.
                if (TextUtils.isEmpty(nickName)
                        || birthYear == -1 || birthMonth == -1 || birthDay == -1
                        || TextUtils.isEmpty(receiverName) || TextUtils.isEmpty(receiverPhone)
                        || TextUtils.isEmpty(receiverArea) || TextUtils.isEmpty(receiverAddress)) {
                    Router.toast(ConfirmProfileActivity.this, "请填写完整资料");
                    return;
                }

                // Only the length is checked here; exactly 11 characters are required.
                if (receiverPhone.length() != 11) {
                    Router.toast(this, "手机号不正确");
                    return;
                }

                submitProfile(nickName, formatBirthday(), receiverName, receiverPhone, receiverArea, receiverAddress);

                break;
            case R.id.edit_birthday_button:
                hideSoftInput();

                gotoChooseBirthday();
                break;
            case R.id.receiver_area_button:
                hideSoftInput();

                startCityPicker();
                break;
        }
    }

    /**
     * Calls AppApi.fetchUserInfo, then loads the saved address under the loading indicator. Each
     * non-empty response field overwrites its form field, and empty or null fields leave the form
     * as it is. The area is also copied into receiverArea so the confirm check sees it. Both
     * callbacks hide the indicator.
     */
    private void loadReceiverAddress() {
        AppApi.fetchUserInfo();

        showLoading();

        final HashMap<String, String> params = new HashMap<>();
        (new ApiRequest("/userinfo/useraddress")).get(params, new HttpCallback<ReceiverAddress>() {
            @Override
            public void onSuccess(@NonNull final ReceiverAddress receiverAddress) {
                hideLoading();
                if (!TextUtils.isEmpty(receiverAddress.receiverPhone))
                    receiverPhoneEdit.setText(receiverAddress.receiverPhone);
                if (!TextUtils.isEmpty(receiverAddress.receiverName))
                    receiverNameEdit.setText(receiverAddress.receiverName);
                if (!TextUtils.isEmpty(receiverAddress.receiverArea)) {
                    receiverArea = receiverAddress.receiverArea;
                    receiverAreaButton.setTextColor(getResources().getColor(R.color.rgb_333333));
                    receiverAreaButton.setText(receiverArea);
                }
                if (!TextUtils.isEmpty(receiverAddress.receiverDetailArea))
                    receiverAddressEdit.setText(receiverAddress.receiverDetailArea);
            }

            @Override
            public void onError() {
                super.onError();

                hideLoading();
            }
        });
    }

    /**
     * Requests the lesson month range for the current birthday. For example, 3 and 6 are shown as
     * "3 - 6 月龄". This callback overrides only onSuccess.
     */
    private void loadLessonPeriod() {
        final Map<String, String> params = new HashMap<>();
        params.put("babe_birthday", formatBirthday());
        (new ApiRequest("/userinfo/getvipsection")).get(params, new HttpCallback<LessonPeriod>() {
            @Override
            public void onSuccess(@NonNull final LessonPeriod lessonPeriod) {
                lessonPeriodView.setText(lessonPeriod.lessonStartMonth + " - " + lessonPeriod.lessonEndMonth + " 月龄");
            }
        });
    }

    /**
     * Posts the six values under snake_case keys. On success it posts ProfileCompletedEvent,
     * refreshes user info and finishes. On error it hides the loading indicator so the user can
     * try again.
     */
    private void submitProfile(final String nickName, final String birthday, final String receiverName, final String receiverPhone, final String receiverArea, final String receiverDetailArea) {
        showLoading();

        final Map<String, String> params = new HashMap<>();
        params.put("babe_name", nickName);
        params.put("babe_birthday", birthday);
        params.put("receiver_name", receiverName);
        params.put("receiver_phone", receiverPhone);
        params.put("receiver_area", receiverArea);
        params.put("receiver_detail_area", receiverDetailArea);
        (new ApiRequest("/userinfo/confirmdata")).post(params, new HttpListener() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new ProfileCompletedEvent());
                AppApi.fetchUserInfo();
                finish();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }

    /**
     * Runs on the main thread for each UserInfoChangedEvent. It overwrites any typed nickname with
     * the stored one and, through setBirthday, requests the lesson period again.
     */
    public void onEventMainThread(final UserInfoChangedEvent event) {
        nickNameEdit.setText(AccountManager.getInstance().getBabeInfo().babeName);
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(DATE_FORMAT.parse(AccountManager.getInstance().getBabeInfo().babeBirthday));
            setBirthday(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } catch (final ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Body of /userinfo/useraddress, bound by fastjson from snake_case keys. A key missing from
     * the response leaves its field null, which loadReceiverAddress skips.
     */
    public static class ReceiverAddress {
        @JSONField(name = "receiver_phone")
        public String receiverPhone;
        @JSONField(name = "receiver_name")
        public String receiverName;
        @JSONField(name = "receiver_area")
        public String receiverArea;
        @JSONField(name = "receiver_detail_area")
        public String receiverDetailArea;
    }

    /**
     * Body of /userinfo/getvipsection: the start and end months of the lesson period for the sent
     * birthday.
     */
    public static class LessonPeriod {
        @JSONField(name = "lesson_start_month")
        public int lessonStartMonth;
        @JSONField(name = "lesson_end_month")
        public int lessonEndMonth;
    }
}
