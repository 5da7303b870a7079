/*
 * Declares a title view and a nickname input on a BaseActivity.
 */
package com.landevan.ubabe.mine;

import android.widget.EditText;
import android.widget.TextView;

import com.landevan.ubabe.core.BaseActivity;

public class ModifyNicknameActivity extends BaseActivity {

    //标题
    TextView titleView;
    //用户昵称
    EditText nicknameEditText;
}
