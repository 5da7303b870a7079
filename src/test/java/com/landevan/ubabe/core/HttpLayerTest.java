package com.landevan.ubabe.core;

import android.widget.EditText;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.home.HomeActivity;
import com.landevan.ubabe.login.LoginActivity;
import com.landevan.ubabe.login.PhoneLoginActivity;
import com.landevan.ubabe.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class HttpLayerTest extends AppTestBase {

    // J4: an answer with code 10000 logs out, finishes the screens and opens the splash
    @Test
    public void expiredSessionLogsOutToSplash() {
        loginWithProfile();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebshellActivity shell = Robolectric.buildActivity(WebshellActivity.class).setup().get();
        server.expireSession(AccountManager.getInstance().getAuthorization());

        home.findViewById(R.id.tab_radio_mine).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AccountManager.getInstance().isLoggedIn();
            }
        });

        assertTrue(home.isFinishing());
        assertTrue(shell.isFinishing());
        assertNotEquals("登录已过期，请重新登录", latestToast());
        startNext(SplashActivity.class);
        startNext(LoginActivity.class);
    }

    // Backend config: the app's start fills AppState from /config/backend
    @Test
    public void backendConfigFillsAppStateOnStart() {
        final AppState state = AppState.getInstance();
        state.images.clear();
        state.tags.clear();
        state.keyValues.clear();
        state.buttonText = null;

        App.getInstance().onCreate();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.buttonText != null;
            }
        });

        assertEquals(Arrays.asList("妈妈", "爸爸", "爷爷", "奶奶", "外公", "外婆"), state.tags);
        assertEquals("2仅家人可见", state.keyValues.get(1).key + state.keyValues.get(1).value);
        assertEquals("记录宝宝今天的成长，和大家一起打卡吧", state.buttonText);
        assertEquals(750 * 1300, state.images.get(2).width * state.images.get(2).height);
        assertEquals(server.baseUrl() + "/files/seed-qa-3-750x1300.png", state.images.get(2).url);
    }

    // A failure answer's message is toasted on the screen (J2's wrong code)
    @Test
    public void failureMessageToasted() {
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        String phone = newPhone();
        ((EditText) screen.findViewById(R.id.phone_number_edit_text)).setText(phone);
        int sent = server.requests("/sms/send_sms").size();
        screen.findViewById(R.id.captcha_button).performClick();
        awaitRequest("/sms/send_sms", sent + 1);
        // Codes have 4 to 6 digits and the field takes 6, so a wrong one is any other 6 digits.
        String wrong = "000000".equals(server.smsCode(phone)) ? "111111" : "000000";
        ((EditText) screen.findViewById(R.id.captcha_edit_text)).setText(wrong);
        screen.findViewById(R.id.login_button_phone).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestToast() != null;
            }
        });

        assertEquals("验证码错误", latestToast());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());
    }
}
