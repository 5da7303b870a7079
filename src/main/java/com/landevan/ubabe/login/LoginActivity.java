/*
 * Login screen with two routes: WeChat login through AccountManager, or opening
 * PhoneLoginActivity. It listens on EventBus from onCreate until onDestroy. It finishes on a
 * LoginSuccessEvent only when AccountManager reports a login, and back presses are ignored.
 */
package com.landevan.ubabe.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.event.LoginSuccessEvent;
import com.landevan.ubabe.core.helper.account.AccountManager;

import de.greenrobot.event.EventBus;

import zhongan.com.sonny.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        findViewById(R.id.login_button_wechat).setOnClickListener(this);
        findViewById(R.id.login_button_phone).setOnClickListener(this);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // disabled
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.login_button_wechat:
                AccountManager.getInstance().loginWithWeixin(this);
                break;
            case R.id.login_button_phone:
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
        }
    }

    /**
     * Checks isLoggedIn instead of relying on the event alone, so an event without a logged-in
     * account leaves the screen open.
     */
    public void onEventMainThread(final LoginSuccessEvent event) {
        if (AccountManager.getInstance().isLoggedIn())
            finish();
    }
}
