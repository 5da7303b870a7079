/*
 * Declares an icon view and three integer counters on an AppCompat activity that also acts as a
 * view click listener.
 */
package com.landevan.ubabe.mine;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class CollectionActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView iconView;
    int firstCount;
    int secondCount;
    int thirdCount;

    @Override
    public void onClick(View v) {

    }
}
