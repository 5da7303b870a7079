/*
 * Error hook for the HTTP layer that treats code 10000 as an expired session. It clears the login,
 * closes every tracked activity and restarts at the splash screen.
 */
package com.landevan.ubabe.core.helper.api;

import android.content.Intent;

import com.landevan.ubabe.core.ActivityStack;
import com.landevan.ubabe.core.App;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.splash.SplashActivity;

import platform.http.callback.ErrorHandler;

/**
 * Session过期处理
 */
public class SessionExpiredHandler implements ErrorHandler {

    @Override
    public boolean handleError(int code, String msg, String data) {
        // Returning false leaves any other code to the caller; only 10000 is consumed.
        if (code != 10000) {
            return false;
        }

        // The session is cleared before the activities close, so no screen can reuse the old
        // token.
        AccountManager.getInstance().logout();

        ActivityStack.finishAll();

        Intent intent = new Intent(App.getInstance(), SplashActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);

        return true;
    }
}
