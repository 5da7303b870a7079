/*
 * Declares a feedback screen with an image, a text and an input field, acting as its own click
 * listener whose handler is empty.
 */
package com.landevan.ubabe.mine;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 意见反馈
 */

public class SuggestActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imageView;
    TextView textView;
    EditText feedbackInput;

    @Override
    public void onClick(View v) {

    }
}
