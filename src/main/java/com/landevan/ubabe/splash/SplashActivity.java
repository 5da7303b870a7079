package com.landevan.ubabe.splash;

import android.content.Intent;
import android.os.Bundle;

import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.event.LoginSuccessEvent;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.home.HomeActivity;
import com.landevan.ubabe.login.LoginActivity;

import de.greenrobot.event.EventBus;

/**
 * The launcher. Logged in, it opens the home at once; logged out, it opens the login screen and
 * waits below it until a login succeeds, then opens the home.
 */
public class SplashActivity extends BaseActivity {

    private boolean registered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AccountManager.getInstance().isLoggedIn()) {
            openHome();
            return;
        }

        EventBus.getDefault().register(this);
        registered = true;
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onDestroy() {
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
        super.onDestroy();
    }

    /**
     * Called on the main thread when a login succeeds.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        if (isFinishing()) {
            return;
        }
        openHome();
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
