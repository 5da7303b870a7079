/*
 * Declares a phone input, a code input and a get-code text view on an AppCompat activity.
 */
package com.landevan.ubabe.mine;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

public class BindingPhoneActivity extends AppCompatActivity {

    EditText phoneEditText;
    EditText codeEditText;
    TextView getCodeTextView;
}
