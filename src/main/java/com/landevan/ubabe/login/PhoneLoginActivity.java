/*
 * Phone login: the user enters an 11-digit number, requests an SMS code from /sms/send_sms, and
 * passes number and code to AccountManager.loginWithPhone. WeChat login and a terms page are also
 * offered. Text watchers keep the code button enabled only for a valid number with no countdown
 * running, and the login button only for a valid number plus a non-empty code. Requesting a code
 * starts a 60-second countdown, driven by a one-second runnable that reposts itself and shares
 * countdownSeconds with the request's failure callback.
 */
package com.landevan.ubabe.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.event.LoginSuccessEvent;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platform.http.callback.HttpListener;
import platform.http.response.HttpResponse;

import zhongan.com.sonny.R;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Exactly 11 ASCII digits; a 10-digit number or one containing spaces fails.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^[0-9]{11}$");

    private EditText phoneEdit;
    private EditText captchaEdit;
    private TextView captchaButton;
    private TextView termsButton;
    private TextView loginButton;

    /**
     * Seconds left before another code may be requested; 0 or less means idle.
     */
    private int countdownSeconds = 0;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_login_activity);

        findViewById(R.id.title_bar_back_button).setOnClickListener(this);
        findViewById(R.id.title_bar_bottom_separator).setVisibility(View.INVISIBLE);

        findViewById(R.id.login_button_wechat).setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.phone_number_edit_text);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
            }

            // A change to the number affects both buttons.
            @Override
            public void afterTextChanged(final Editable text) {
                updateCaptchaButton();
                updateLoginButton();
            }
        });

        captchaEdit = (EditText) findViewById(R.id.captcha_edit_text);
        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable text) {
                // The code field affects only the login button.
                updateLoginButton();
            }
        });

        captchaButton = (TextView) findViewById(R.id.captcha_button);
        captchaButton.setOnClickListener(this);

        termsButton = (TextView) findViewById(R.id.term_of_service_button);
        termsButton.setOnClickListener(this);

        loginButton = (TextView) findViewById(R.id.login_button_phone);
        loginButton.setOnClickListener(this);

        EventBus.getDefault().register(this);

        // Asks for the keyboard on the phone field half a second after creation.
        phoneEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(phoneEdit);
            }
        }, 500L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.captcha_button) {
            requestCaptcha();
        } else if (id == R.id.login_button_phone) {
            String phone = phoneEdit.getText().toString();
            String captcha = captchaEdit.getText().toString();
            AccountManager.getInstance().loginWithPhone(this, phone, captcha);
        } else if (id == R.id.login_button_wechat) {
            AccountManager.getInstance().loginWithWeixin(this);
        } else if (id == R.id.term_of_service_button) {
            // Opens the API host address through Router.h5 as the terms page.
            Router.h5(this, AppConfig.getApiHost());
        } else if (id == R.id.title_bar_back_button) {
            finish();
        }
    }

    /**
     * The countdown starts before the request is sent, so the button shows "60 S" and is disabled
     * at once.
     */
    private void requestCaptcha() {
        countdownSeconds = 60;
        tickCountdown();

        final String phoneNumber = phoneEdit.getText().toString();
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("type", "1");
        (new ApiRequest("/sms/send_sms")).get(params, new HttpListener() {
            @Override
            protected void onFailure(final HttpResponse httpResponse) {
                super.onFailure(httpResponse);

                // A failed request resets the count to 0. The pending tick then takes it to -1,
                // restores the label, re-enables the button and stops the loop.
                countdownSeconds = 0;
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Refreshes the button, then, while the count is positive, schedules another tick one second
     * later that lowers it by one. Starting from 60, the labels run from "60 S" down to "1 S". At
     * 0 the default label returns and no further tick is posted.
     */
    private void tickCountdown() {
        updateCaptchaButton();

        if (countdownSeconds > 0) {
            captchaButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownSeconds -= 1;
                    tickCountdown();
                }
            }, 1000L);
        }
    }

    /**
     * Enabling needs both a valid number and no countdown, so editing the number during a
     * countdown keeps the button disabled.
     */
    private void updateCaptchaButton() {
        if (countdownSeconds <= 0)
            captchaButton.setText("获取验证码");
        else
            captchaButton.setText(countdownSeconds + " S");

        final Matcher phoneMatcher = PHONE_PATTERN.matcher(phoneEdit.getText().toString());
        captchaButton.setEnabled(phoneMatcher.matches() && countdownSeconds <= 0);
    }

    /**
     * Login needs a matching 11-digit number and a non-empty code; the code's length is not
     * checked.
     */
    private void updateLoginButton() {
        final Matcher phoneMatcher = PHONE_PATTERN.matcher(phoneEdit.getText().toString());
        final String captcha = captchaEdit.getText().toString();
        loginButton.setEnabled(phoneMatcher.matches() && !captcha.isEmpty());
    }

    /**
     * Finishes only if AccountManager reports a login, the same check LoginActivity makes.
     */
    public void onEventMainThread(final LoginSuccessEvent event) {
        if (AccountManager.getInstance().isLoggedIn())
            finish();
    }
}
