/*
 * Holds the views for editing a baby's name, birthday, gender, avatar and height, plus the baby's
 * id and a selected gender that starts at 0. It acts as a view click listener.
 */
package com.landevan.ubabe.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevan.ubabe.core.BaseActivity;

public class ModifyBabyInfoActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout nameLayout;
    ImageView nameArrowIcon;
    EditText nameEditText;
    TextView nameValueView;
    LinearLayout birthdayLayout;
    ImageView birthdayArrowIcon;
    ImageView genderArrowIcon;
    LinearLayout genderLayout;
    ImageView avatarIcon;
    ImageView heightArrowIcon;
    TextView birthdayValueView;
    TextView genderValueView;
    String babyId;
    int selectedGender = 0;

    @Override
    public void onClick(View v) {
    }
}
