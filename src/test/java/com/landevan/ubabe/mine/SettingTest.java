/*
 * Tests the settings screen by tapping its rows by their visible text. Logout is checked through
 * the account state, the stored authorization and the screens started after it. The cache row is
 * checked against a file written into the app's cache directory before the screen is built, so its
 * size is already showing once the screen is set up.
 */
package com.landevan.ubabe.mine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.WebshellActivity;
import com.landevan.ubabe.core.helper.PrefsHelper;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.login.LoginActivity;
import com.landevan.ubabe.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J5 logout and J15 settings. */
public class SettingTest extends AppTestBase {

    /** Taps the row that shows the text (its clickable ancestor). */
    private static void tapRow(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches on the shown text; only the first match is used, so the text must be unique on
        // the screen.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // The text view itself is usually not clickable; the loop climbs to the nearest ancestor
        // that is, and it relies on such an ancestor existing.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    // J5
    @Test
    public void logoutClearsTheAccountAndOpensSplashThenLogin() {
        loginNewAccount();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tapRow(screen, "退出登录");

        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The default "x" would come back if the key were removed, so "" shows it is stored empty.
        assertEquals("", PrefsHelper.getString("authorization", "x"));
        assertTrue(screen.isFinishing());
        // Logout starts SplashActivity and then LoginActivity, taken in that order.
        startNext(SplashActivity.class);
        startNext(LoginActivity.class);
    }

    // J15
    @Test
    public void settingsShowAndClearTheCacheAndOpenFeedbackAndAbout() throws Exception {
        File cached = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages"), "page.bin");
        cached.getParentFile().mkdirs();
        // 2560 bytes at 1024 bytes a K is 2.5K, the size the label shows.
        Files.write(cached.toPath(), new byte[2560]);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) screen.findViewById(R.id.txt_setting_cache_size);
        assertEquals("2.5K", size.getText().toString());

        tapRow(screen, "清理缓存");
        // After clearing, the label shows 0K and the file is gone.
        assertEquals("0K", size.getText().toString());
        assertEquals("清理完成。", latestToast());
        assertFalse(cached.exists());

        tapRow(screen, "意见反馈");
        // Feedback opens WebshellActivity with the API host as its url, and About opens it with
        // the about page url.
        assertEquals(AppConfig.getApiHost(), startNext(WebshellActivity.class).getIntent().getStringExtra("url"));
        tapRow(screen, "关于我们");
        assertEquals(AppConfig.getAboutPageUrl(), startNext(WebshellActivity.class).getIntent().getStringExtra("url"));
    }
}
