/*
 * Shows a screen that hides the support action bar and tints the status bar with the primary
 * color, and finishes when its click handler runs.
 */
package com.landevan.ubabe.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.landevan.ubabe.core.util.StatusBarHelper;

import zhongan.com.sonny.R;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        StatusBarHelper.setStatusBarColor(this, R.color.colorPrimary);
    }

    @Override
    public void onClick(View v) {
        // Any click ends the activity, whichever view it came from.
        this.finish();
    }
}
