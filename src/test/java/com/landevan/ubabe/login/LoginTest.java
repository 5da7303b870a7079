/*
 * Covers signing in from LoginActivity, by SMS code or by a WeChat account, and the phone screen's
 * input rules. The phone test follows the code button's 60-second countdown on the simulated clock
 * while the server's answer is held back and then let through. It then checks that a wrong code is
 * refused and the issued code logs in. A successful login must store the authorization in prefs,
 * match an account on the server, and finish both the phone screen and the LoginActivity under it.
 */
package com.landevan.ubabe.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.PrefsHelper;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import zhongan.com.sonny.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 phone login, J3 WeChat login, and the 11-digit phone rule. */
public class LoginTest extends AppTestBase {

    // J2
    @Test
    public void phoneLoginSendsCodeCountsDownAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button_phone).performClick();
        PhoneLoginActivity screen = startNext(PhoneLoginActivity.class);
        TextView codeButton = (TextView) screen.findViewById(R.id.captcha_button);
        EditText code = (EditText) screen.findViewById(R.id.captcha_edit_text);
        String phone = newPhone();
        ((EditText) screen.findViewById(R.id.phone_number_edit_text)).setText(phone);

        // Counting earlier SMS requests means the wait below can only be met by this click.
        int sent = server.requests("/sms/send_sms").size();
        synchronized (server) { // the server answers only after this block, while the clock runs
            codeButton.performClick();
            // The button starts its countdown and disables itself at once, before any server
            // answer.
            assertEquals("60 S", codeButton.getText().toString());
            assertFalse(codeButton.isEnabled());
            // Two simulated seconds take the label from 60 to 58, one step per second.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("58 S", codeButton.getText().toString());
        }
        assertEquals(phone, awaitRequest("/sms/send_sms", sent + 1).get("phone"));
        for (int i = 0; i < 50; i++) { // the code was sent: its answer leaves the countdown running
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A short real sleep between ticks gives the server's answer on its own thread a
            // chance to reach the main looper.
            Thread.sleep(20);
        }
        // 60 minus the 2 seconds above and the 50 ticks of the loop leaves 8.
        assertEquals("8 S", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        // Eight more seconds end the countdown, bringing back the original label and enabling the
        // button.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        // A code of 0 is refused by the server, which shows the error toast and leaves the user
        // logged out.
        code.setText("0");
        screen.findViewById(R.id.login_button_phone).performClick();
        await(() -> "验证码错误".equals(latestToast()));
        assertFalse(AccountManager.getInstance().isLoggedIn());

        // smsCode returns the code the server issued for this phone.
        code.setText(server.smsCode(phone));
        screen.findViewById(R.id.login_button_phone).performClick();
        await(() -> AccountManager.getInstance().isLoggedIn());
        String authorization = AccountManager.getInstance().getAuthorization();
        assertEquals(authorization, PrefsHelper.getString("authorization", ""));
        assertNotNull(server.account(authorization));
        // Both screens finish, so back does not return to a login screen.
        assertTrue(screen.isFinishing());
        assertTrue(login.isFinishing());
    }

    // J3
    @Test
    public void weixinLoginFailsWithoutClientAndLogsInWithPlatformInfo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No platform info has been prepared yet, so this first click fails with a toast.
        login.findViewById(R.id.login_button_wechat).performClick();
        assertEquals("登录失败", latestToast());
        assertFalse(AccountManager.getInstance().isLoggedIn());

        String openId = "openid-" + newPhone();
        // platformInfoForTest supplies the profile the share SDK would hand back, so the next
        // click goes on to the server.
        UMShareAPI.platformInfoForTest(params("openid", openId, "unionid", "union-1", "screen_name", "豆豆妈",
                "profile_image_url", server.baseUrl() + "/files/head.png", "gender", "女"));
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        int sent = server.requests("/user/third_login").size();
        phoneLogin.findViewById(R.id.login_button_wechat).performClick();

        // The third-login request must carry the platform's openid and avatar URL unchanged.
        Map<String, String> request = awaitRequest("/user/third_login", sent + 1);
        assertEquals(openId, request.get("openid"));
        assertEquals(server.baseUrl() + "/files/head.png", request.get("user_img"));
        await(() -> AccountManager.getInstance().isLoggedIn());
        // The server names the new user after the platform's screen name.
        assertEquals("豆豆妈", server.account(AccountManager.getInstance().getAuthorization())
                .getJSONObject("user").getString("user_name"));
        assertTrue(phoneLogin.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeAndLoginButtonsNeedElevenDigits() {
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        EditText phone = (EditText) screen.findViewById(R.id.phone_number_edit_text);
        EditText code = (EditText) screen.findViewById(R.id.captcha_edit_text);
        View codeButton = screen.findViewById(R.id.captcha_button);
        View loginButton = screen.findViewById(R.id.login_button_phone);
        code.setText("1234");
        // The wrong values are empty, one digit short, separated by dashes, prefixed with a plus,
        // or end in a letter. Passing the value as the message names it when a check fails.
        for (String wrong : new String[]{"", "1390000000", "139-0000-00", "+8613900000", "1390000000a"}) {
            phone.setText(wrong);
            assertFalse(wrong, codeButton.isEnabled());
            assertFalse(wrong, loginButton.isEnabled());
        }
        // Exactly eleven digits enable both buttons.
        phone.setText("13900000000");
        assertTrue(codeButton.isEnabled());
        assertTrue(loginButton.isEnabled());
        // Login also needs a code that is not empty, while the code button depends only on the
        // phone.
        code.setText("");
        assertFalse(loginButton.isEnabled());
    }
}
