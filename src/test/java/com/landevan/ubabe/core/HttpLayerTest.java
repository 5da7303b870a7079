/*
 * Checks the app-wide parts of the HTTP layer. An answer with code 10000 after the server expires
 * the session logs out, finishes every open screen and goes through the splash to the login.
 * Running App.onCreate again fills AppState's relations, tweet authorities, tweet hint and image
 * list from /config/backend.
 */
package com.landevan.ubabe.core;


import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.home.HomeActivity;
import com.landevan.ubabe.login.LoginActivity;
import com.landevan.ubabe.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class HttpLayerTest extends AppTestBase {

    // J4: an answer with code 10000 logs out, finishes the screens and opens the splash
    @Test
    public void expiredSessionLogsOutToSplash() {
        loginWithProfile();
        // Two screens are open so the test can show the logout finishes all of them, not only the
        // one making the request.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebshellActivity shell = Robolectric.buildActivity(WebshellActivity.class).setup().get();
        // Expires the session on the server side only; the app still holds its authorization until
        // a request is answered.
        server.expireSession(AccountManager.getInstance().getAuthorization());

        // Opening the mine tab makes a request with the old authorization, which the server
        // answers as expired.
        home.findViewById(R.id.tab_radio_mine).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AccountManager.getInstance().isLoggedIn();
            }
        });

        assertTrue(home.isFinishing());
        assertTrue(shell.isFinishing());
        // Only asserts that the newest toast is not this text.
        assertNotEquals("登录已过期，请重新登录", latestToast());
        // The splash must be started first, and from it the login screen.
        startNext(SplashActivity.class);
        startNext(LoginActivity.class);
    }

    // Backend config: the app's start fills AppState from /config/backend
    @Test
    public void backendConfigFillsAppStateOnStart() {
        final AppState state = AppState.getInstance();
        // The lists are emptied and the hint is set to null so the checks below can only pass on
        // values the new start writes.
        state.images.clear();
        state.relations.clear();
        state.tweetAuthorities.clear();
        state.tweetAddInfo = null;

        // Runs the App's start again in the same environment, which asks /config/backend again.
        App.getInstance().onCreate();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null hint shows the config answer has been applied.
                return state.tweetAddInfo != null;
            }
        });

        assertEquals(Arrays.asList("妈妈", "爸爸", "爷爷", "奶奶", "外公", "外婆"), state.relations);
        // key and value are joined: index 1 has key "2" and the text after it.
        assertEquals("2仅家人可见", state.tweetAuthorities.get(1).key + state.tweetAuthorities.get(1).value);
        assertEquals("记录宝宝今天的成长，和大家一起打卡吧", state.tweetAddInfo);
        assertEquals(750, state.images.get(2).width);
        assertEquals(1300, state.images.get(2).height);
        // The image entry at index 2 has its size and URL from the local server's files.
        assertEquals(server.baseUrl() + "/files/seed-qa-3-750x1300.png", state.images.get(2).url);
    }
}
