/*
 * Hosts ClassListFragment in the layout's fragment_container through the support fragment manager.
 */
package com.landevan.ubabe.classlist;

import android.os.Bundle;

import com.landevan.ubabe.core.BaseActivity;

import zhongan.com.sonny.R;

/**
 * Shows the class list on its own screen, for the lessonList route. The fragment is added only on
 * a fresh start; after a restore the fragment manager brings it back by itself.
 */
public class ClassListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_list_activity);

        if (savedInstanceState == null) {
            // commit schedules the transaction, so the fragment attaches after onCreate has
            // returned.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ClassListFragment())
                    .commit();
        }
    }
}
