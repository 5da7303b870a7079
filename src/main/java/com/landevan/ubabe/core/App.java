/*
 * Starts the app's shared helpers in a fixed order when the process starts, keeps ActivityStack in
 * step with activity creation and destruction, and asks the backend for its config.
 */
package com.landevan.ubabe.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.SocialShareHelper;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.api.SessionExpiredHandler;

import platform.http.HttpClient;

/**
 * The application. Its instance is set first thing in onCreate, because PrefsHelper and the
 * helpers started below read it through getInstance().
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();

        ImageLoader.init(this);
        // The stored account is loaded before any request goes out, so ApiRequest can add its
        // authorization from the first call.
        AccountManager.getInstance().loadFromStorage();
        SocialShareHelper.getInstance().init();

        // HttpClient is set up before the error handler is added and before the config request
        // below is sent.
        HttpClient.init(this);
        // Code 10000 (session expired) logs out and returns to the splash.
        HttpClient.addErrorHandler(new SessionExpiredHandler());

        // Only creation and destruction matter to ActivityStack; the other callbacks are empty
        // because the interface requires them.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are pushed in creation order, so ActivityStack.peek gives the newest
                // one.
                ActivityStack.push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.remove(activity);
            }
        });

        // Fills AppState (QA images, relation and visibility choices) from the backend config.
        AppApi.fetchBackendConfig();
    }
}
