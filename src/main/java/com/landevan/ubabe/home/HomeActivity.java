/*
 * Hosts four tab fragments that are switched by checkable tab buttons. Each fragment is created
 * the first time its tab is checked. Afterwards it is hidden or shown rather than replaced, so its
 * state survives tab changes. Fragments are tagged with their class names, so after recreation
 * onCreate picks up the copies the fragment manager restored instead of adding duplicates.
 * Start-up also fetches user info and frontend config. Leaving the app takes two back presses.
 */
package com.landevan.ubabe.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;

import com.landevan.ubabe.classlist.ClassListFragment;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.home.fragment.MineFragment;
import com.landevan.ubabe.home.fragment.QAFragment;

import zhongan.com.sonny.R;

public class HomeActivity
    extends BaseActivity
    implements CompoundButton.OnCheckedChangeListener {

    /**
     * The order sets the tab index used by showFragment and selectTab: 0 home, 1 class list, 2
     * Q&A, 3 mine.
     */
    private Class[] fragmentClasses = new Class[]{
        HomeFragment.class,
        ClassListFragment.class,
        QAFragment.class,
        MineFragment.class
    };
    /**
     * A slot stays null until its tab is first selected, or holds the fragment that the fragment
     * manager restored under the class name.
     */
    private Fragment[] fragments = new Fragment[fragmentClasses.length];

    private CompoundButton homeTab;
    private CompoundButton courseTab;
    private CompoundButton qaTab;
    private CompoundButton mineTab;

    /**
     * Starts at 0, so the first back press always toasts instead of exiting.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        for (int i = 0; i < fragmentClasses.length; i++) {
            // Restored fragments must be found before a tab is checked, so that showFragment hides
            // or shows them instead of adding new ones.
            fragments[i] = getSupportFragmentManager().findFragmentByTag(fragmentClasses[i].getName());
        }

        homeTab = (CompoundButton) findViewById(R.id.tab_radio_home);
        homeTab.setOnCheckedChangeListener(this);
        courseTab = (CompoundButton) findViewById(R.id.tab_radio_course);
        courseTab.setOnCheckedChangeListener(this);
        qaTab = (CompoundButton) findViewById(R.id.tab_radio_qa);
        qaTab.setOnCheckedChangeListener(this);
        mineTab = (CompoundButton) findViewById(R.id.tab_radio_mine);
        mineTab.setOnCheckedChangeListener(this);

        // 直接触发
        homeTab.setChecked(true);

        AppApi.fetchUserInfo();
        AppApi.fetchFrontendConfig();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking a button also fires this callback, so only the newly checked button switches
        // fragments.
        if (!isChecked) {
            return;
        }

        switch (buttonView.getId()) {
            case R.id.tab_radio_home:
                showFragment(0);
                break;

            case R.id.tab_radio_course:
                showFragment(1);
                break;

            case R.id.tab_radio_qa:
                showFragment(2);
                break;

            case R.id.tab_radio_mine:
                showFragment(3);

                // The mine tab fetches user info again each time it is selected.
                AppApi.fetchUserInfo();
                break;

        }
    }

    /**
     * Checking a button runs onCheckedChanged, which does the switch. Values outside 0 to 3 do
     * nothing.
     */
    public void selectTab(int tab) {
        switch (tab) {
            case 0:
                homeTab.setChecked(true);
                break;
            case 1:
                courseTab.setChecked(true);
                break;
            case 2:
                qaTab.setChecked(true);
                break;
            case 3:
                mineTab.setChecked(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses less than 3000 ms apart exit. For example, presses at t and t+2500 finish
        // the activity. A second press at t+3500 instead toasts again and starts a new window.
        if (currentTime - lastBackPressTime < 3000) {
            finish();
            return;
        } else {
            lastBackPressTime = currentTime;
        }

        Router.toast(this, "再按一次退出程序");
    }

    /**
     * Hides every existing fragment, then shows the chosen one or adds it, all in one transaction.
     * If instantiation fails, the error is printed, the slot stays null, and the commit leaves
     * every fragment hidden.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        for (int i = 0; i < fragmentClasses.length; ++i) {
            if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }

        if (fragments[index] == null) {
            try {
                fragments[index] = (Fragment) fragmentClasses[index].newInstance();
                transaction.add(R.id.main_view, fragments[index], fragmentClasses[index].getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            transaction.show(fragments[index]);
        }

        // Allowing state loss lets a switch commit even after the activity state is saved, instead
        // of throwing.
        transaction.commitAllowingStateLoss();
    }
}
