/*
 * Declares an icon view, a list view, a content string and three integer counters, and acts as its
 * own listener for both view clicks and list item clicks.
 */
package com.landevan.ubabe.mine;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

public class InformActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ImageView iconView;
    ListView informListView;
    String informContent;
    int firstCount;
    int secondCount;
    int thirdCount;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
