/*
 * Collects the baby's name, gender and birthday plus the user's relationship to the baby, posts
 * them to /userinfo/perfectdata, then posts ProfileCompletedEvent and finishes. When the intent's
 * IS_INVITED extra is 1, name, gender and birthday are pre-filled from the other extras and
 * locked, so only the relationship is left to choose. Otherwise the name field gets the keyboard
 * after a short delay. Choices are held as indices and int parts, where -1 means unset, and
 * submitProfile sends nothing while any of them is -1.
 */
package com.landevan.ubabe.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.api.AppState;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import platform.http.callback.HttpListener;

import zhongan.com.sonny.R;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The chosen index plus one is sent as babe_gender, so the first option sends "1" and the
     * second sends "2".
     */
    private static final String[] GENDER_OPTIONS = new String[]{"男", "女"};

    /**
     * Intent extra keys read in onCreate. IS_INVITED is read as an int, and only the value 1 means
     * invited. BIRTHDAY is parsed as yyyy-MM-dd.
     */
    public static final String EXTRA_IS_INVITED = "IS_INVITED";
    public static final String EXTRA_BABE_NAME = "BABE_NAME";
    public static final String EXTRA_GENDER = "GENDER";
    public static final String EXTRA_BIRTHDAY = "BIRTHDAY";

    private EditText nickNameEdit;
    private TextView genderButton;
    private TextView birthdayButton;
    private TextView relationshipButton;

    private boolean invited;
    /**
     * -1 means nothing chosen. Otherwise genderIndex indexes GENDER_OPTIONS and relationIndex
     * indexes AppState relations.
     */
    private int genderIndex = -1;
    private int relationIndex = -1;

    /**
     * Birthday parts, -1 when unset, with a 1-based month.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);

        nickNameEdit = (EditText) findViewById(R.id.nick_name_edit_text);

        genderButton = (TextView) findViewById(R.id.edit_gender_button);
        genderButton.setOnClickListener(this);

        birthdayButton = (TextView) findViewById(R.id.edit_birthday_button);
        birthdayButton.setOnClickListener(this);

        relationshipButton = (TextView) findViewById(R.id.edit_relationship_button);
        relationshipButton.setOnClickListener(this);

        findViewById(R.id.submit_button).setOnClickListener(this);

        invited = getIntent().getIntExtra(EXTRA_IS_INVITED, 0) == 1;
        final String babeName = getIntent().getStringExtra(EXTRA_BABE_NAME);
        final String gender = getIntent().getStringExtra(EXTRA_GENDER);
        final String birthday = getIntent().getStringExtra(EXTRA_BIRTHDAY);
        // Invited mode fills the fields and disables them. A gender extra that is null or matches
        // neither option leaves genderIndex at -1, and the disabled button cannot change it.
        if (invited) {
            nickNameEdit.setText(babeName == null ? "" : babeName);
            nickNameEdit.setEnabled(false);

            genderButton.setEnabled(false);
            for (int i = 0; i < GENDER_OPTIONS.length; i++) {
                if (GENDER_OPTIONS[i].equals(gender)) {
                    setGender(i);
                    break;
                }
            }

            // If parsing throws ParseException, the parts stay at -1; the button is disabled
            // either way.
            final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(df.parse(birthday));
                setBirthday(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            } catch (final ParseException e) {
                e.printStackTrace();
            }
            birthdayButton.setEnabled(false);
        } else {
            // Only the editable, non-invited form asks for the keyboard, half a second after
            // creation.
            nickNameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(nickNameEdit);
                }
            }, 500L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is ignored; within this class the screen finishes only after a successful submit.
     */
    @Override
    public void onBackPressed() {
        // disabled
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.edit_birthday_button:
                hideSoftInput();

                gotoChooseBirthday();
                break;
            case R.id.edit_gender_button:
                hideSoftInput();

                gotoGenderChoices();
                break;
            case R.id.edit_relationship_button:
                hideSoftInput();

                gotoRelationshipChoices();
                break;
            case R.id.submit_button:
                hideSoftInput();

                submitProfile();

                break;
        }
    }

    /**
     * Preselects the current gender, or the first option when none is chosen. Tapping an item
     * applies it and closes the dialog.
     */
    private void gotoGenderChoices() {
        (new AlertDialog.Builder(this))
                .setTitle("请选择性别")
                .setSingleChoiceItems(GENDER_OPTIONS, genderIndex == -1 ? 0 : genderIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        setGender(i);
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * index must be 0 or 1, since it addresses GENDER_OPTIONS directly.
     */
    private void setGender(final int index) {
        genderButton.setTextColor(getResources().getColor(R.color.rgb_333333));
        genderButton.setText(GENDER_OPTIONS[index]);
        genderIndex = index;
    }

    /**
     * Opens on the stored date, or on today if any part is -1. DatePickerDialog months are
     * 0-based, so a stored month of 3 goes in as 2, and the selection comes back with +1.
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
        // Caps the selectable date at now, so a future birthday cannot be chosen.
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Stores a 1-based month and updates the label; unlike the confirm screen, no lesson period is
     * fetched.
     */
    private void setBirthday(final int year, final int month, final int day) {
        birthYear = year;
        birthMonth = month;
        birthDay = day;

        birthdayButton.setTextColor(getResources().getColor(R.color.rgb_333333));
        birthdayButton.setText(formatBirthday());
    }

    /**
     * Unpadded text, for example 2021, 7, 4 gives "2021-7-4", which is sent as babe_birthday.
     */
    private String formatBirthday() {
        return birthYear + "-" + birthMonth + "-" + birthDay;
    }

    /**
     * Options are read from AppState relations each time the dialog opens. relationIndex indexes
     * that same list on submit, so its order must stay stable in between.
     */
    private void gotoRelationshipChoices() {
        (new AlertDialog.Builder(this))
                .setTitle("您是宝宝的？")
                .setSingleChoiceItems(
                        AppState.getInstance().relations.toArray(new String[AppState.getInstance().relations.size()]),
                        relationIndex == -1 ? 0 : relationIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int i) {
                                setRelationship(i);
                                dialogInterface.dismiss();
                            }
                        }).show();
    }

    /**
     * index must be valid for AppState relations; the label shows that entry.
     */
    private void setRelationship(final int index) {
        relationshipButton.setTextColor(getResources().getColor(R.color.rgb_333333));
        relationshipButton.setText(AppState.getInstance().relations.get(index));
        relationIndex = index;
    }

    /**
     * Checks the name text, genderIndex, each birthday part and relationIndex, and shows one toast
     * if any is missing. relation is sent as the chosen label text, not its index. On error the
     * loading indicator is hidden so the user can resubmit; on success the screen finishes.
     */
    private void submitProfile() {
        if (TextUtils.isEmpty(nickNameEdit.getText().toString()) || genderIndex == -1
                || birthYear == -1 || birthMonth == -1 || birthDay == -1
                || relationIndex == -1) {
            Router.toast(EditProfileActivity.this, "请填写全部资料");
            return;
        }

        showLoading();

        final Map<String, String> params = new HashMap<>();
        params.put("babe_name", nickNameEdit.getText().toString());
        params.put("babe_gender", "" + (genderIndex + 1));
        params.put("babe_birthday", formatBirthday());
        params.put("relation", AppState.getInstance().relations.get(relationIndex));
        (new ApiRequest("/userinfo/perfectdata")).post(params, new HttpListener() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new ProfileCompletedEvent());
                finish();
            }

            @Override
            public void onError() {
                super.onError();
                hideLoading();
            }
        });
    }
}
