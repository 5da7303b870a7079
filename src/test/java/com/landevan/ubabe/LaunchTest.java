/*
 * Checks where the launch screen leads. When logged out, SplashActivity starts LoginActivity, and
 * a phone login finishes both and starts HomeActivity. When logged in with a baby profile, the
 * splash goes straight to the home, with the home tab checked and one fragment added.
 */
package com.landevan.ubabe;

import com.landevan.ubabe.home.HomeActivity;
import com.landevan.ubabe.login.LoginActivity;
import com.landevan.ubabe.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher opens the login screen or the home. */
public class LaunchTest extends AppTestBase {

    @Test
    public void loggedOutOpensLoginThenHomeAfterLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Consumes the splash's intent and starts the login screen, so the login finishes the real
        // screen and not only a recorded intent.
        LoginActivity login = startNext(LoginActivity.class);

        // The login helper waits for the logged-in state; the screens' reaction to it has run by
        // the assertions below.
        loginNewAccount();

        assertTrue(login.isFinishing());
        assertTrue(splash.isFinishing());
        startNext(HomeActivity.class);
    }

    @Test
    public void loggedInOpensHomeWithHomeTab() {
        loginWithProfile();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = startNext(HomeActivity.class);

        assertTrue(splash.isFinishing());
        // The home tab button is a CompoundButton, and only a checked tab counts as the opened
        // one.
        assertTrue(((android.widget.CompoundButton) home.findViewById(zhongan.com.sonny.R.id.tab_radio_home)).isChecked());
        // One fragment shows that only the home tab's fragment was added at launch, not one per
        // tab.
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
    }
}
