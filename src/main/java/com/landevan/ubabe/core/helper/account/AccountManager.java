/*
 * Keeps the signed-in user's session in one shared instance: an authorization token and user id
 * persisted through PrefsHelper, plus in-memory UserInfo and BabeInfo objects. loadFromStorage
 * must run first; it restores the token and id and creates empty profile objects that the setters
 * later fill field by field. Phone and WeChat login both send a GET request, and on success they
 * store the returned token, persist it, bind push and post LoginSuccessEvent. logout clears
 * everything and persists the empty values. The same saveToStorage path runs for login and logout.
 */
package com.landevan.ubabe.core.helper.account;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.event.LoginSuccessEvent;
import com.landevan.ubabe.core.helper.PrefsHelper;
import com.landevan.ubabe.core.helper.SocialShareHelper;
import com.landevan.ubabe.core.helper.ToastHelper;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.api.HttpCallback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户的账号管理器
 */
public class AccountManager {

    /**
     * Preference keys under which the token and user id are saved and read back; changing them
     * leaves previously saved sessions unreadable.
     */
    private static final String KEY_AUTHORIZATION = "authorization";
    private static final String KEY_USER_ID = "user_id";

    // region singleton

    private static final AccountManager INSTANCE = new AccountManager();

    /**
     * Returns the instance created eagerly at class load, so every caller shares the same token
     * and profile objects.
     */
    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private AccountManager() {
    }

    // endregion

    private String authorization;
    /**
     * The token and id are null until loadFromStorage or a login sets them, so getAuthorization
     * and getUserId can return null before that.
     */
    private String userId;

    /**
     * Created in loadFromStorage and replaced by logout; the setters overwrite them field by
     * field, so loadFromStorage must run before setUserInfo or setBabeInfo.
     */
    private UserInfo userInfo;
    private BabeInfo babeInfo;

    /**
     * 从本地缓存加载用户信息
     */
    public void loadFromStorage() {
        // An empty-string default means a fresh install reads as logged out, because isLoggedIn
        // checks for emptiness.
        authorization = PrefsHelper.getString(KEY_AUTHORIZATION, "");
        userId = PrefsHelper.getString(KEY_USER_ID, "");
        // The profile objects are not read from preferences; they start with their field defaults
        // until fetchUserInfo fills them through the setters.
        userInfo = new UserInfo();
        babeInfo = new BabeInfo();
    }

    /**
     * 保存用户信息到本地缓存
     */
    private void saveToStorage() {
        // Writes whatever is in memory, including empty strings after logout, so the stored
        // session always mirrors the fields.
        PrefsHelper.putString(KEY_AUTHORIZATION, authorization);
        PrefsHelper.putString(KEY_USER_ID, userId);

        // A push binding request goes out on every save, including the one made from logout.
        AppApi.bindPush();
    }

    /**
     * Only the token decides login state; a null or empty token gives false even when a user id is
     * set.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(authorization);
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getUserId() {
        return userId;
    }

    // region 用户信息、babe信息

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Copies into the existing object rather than replacing it, so a UserInfo reference obtained
     * earlier from getUserInfo sees the new values. A null argument throws NullPointerException on
     * the first read.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo.userId = userInfo.userId;
        this.userInfo.userName = userInfo.userName;
        this.userInfo.userImg = userInfo.userImg;
        this.userInfo.groupBuilder = userInfo.groupBuilder;
        this.userInfo.showInviteBtn = userInfo.showInviteBtn;
        this.userInfo.payStatus = userInfo.payStatus;
        this.userInfo.babeEditable = userInfo.babeEditable;
        this.userInfo.birthdayLocked = userInfo.birthdayLocked;
    }

    public BabeInfo getBabeInfo() {
        return babeInfo;
    }

    /**
     * Same in-place copy as setUserInfo; a BabeInfo reference held by a screen stays current until
     * logout swaps in a new object.
     */
    public void setBabeInfo(BabeInfo babeInfo) {
        this.babeInfo.babeId = babeInfo.babeId;
        this.babeInfo.babeName = babeInfo.babeName;
        this.babeInfo.nickName = babeInfo.nickName;
        this.babeInfo.babeGender = babeInfo.babeGender;
        this.babeInfo.babeBirthday = babeInfo.babeBirthday;
        this.babeInfo.babeImg = babeInfo.babeImg;
        this.babeInfo.relation = babeInfo.relation;
        this.babeInfo.babeAge = babeInfo.babeAge;
        this.babeInfo.heightStandard = babeInfo.heightStandard;
        this.babeInfo.weightStandard = babeInfo.weightStandard;
    }

    // endregion

    // region 登录相关

    /**
     * 用微信登录
     */
    public void loginWithWeixin(final Activity activity) {
        // The WeChat SDK callback runs first. On success the profile it cached in user prefs is
        // read and passed on to the server login.
        SocialShareHelper.getInstance().loginWithWeixin(activity, new SocialShareHelper.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                String openId = SocialShareHelper.getInstance().getUserPref(activity, "weixin_openid");
                String unionId = SocialShareHelper.getInstance().getUserPref(activity, "weixin_unionid");
                String userImg = SocialShareHelper.getInstance().getUserPref(activity, "weixin_headimgurl");
                String nickName = SocialShareHelper.getInstance().getUserPref(activity, "weixin_nickname");

                // Hands off to the shared third-party path, which shows the loading view and
                // performs the server login.
                loginWithThirdParty(activity, "weixin", openId, unionId, userImg, nickName);
            }

            @Override
            public void onLoginError() {
                ToastHelper.toast("登录失败");
            }
        });
    }

    private void loginWithThirdParty(final Activity activity, String channel,
                                     String openId, String unionId, String userImg, String nickName) {
        // The loading view is shown only when the activity is a BaseActivity; any other Activity
        // logs in without an indicator.
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("user_img", userImg);
        params.put("nick_name", nickName);
        // The credentials travel as GET query parameters to the server's third-party login
        // endpoint.
        new ApiRequest("/user/third_login").get(params, new HttpCallback<LoginResult>() {
            @Override
            public void onSuccess(@NonNull LoginResult result) {
                authorization = result.authorization;
                // Falls back to an empty id when the response has no user_info or no user_id, so
                // userId is never left null after a login.
                userId = (result.userInfo == null || result.userInfo.userId == null) ? "" : result.userInfo.userId;
                // The fields are assigned before saving, so both the persisted values and the push
                // binding use the new token; listeners are notified only after that.
                saveToStorage();
                EventBus.getDefault().post(new LoginSuccessEvent());
            }

            @Override
            public void onFinish() {
                // Hides the loading view shown at the start of this call; it is paired with the
                // showLoading check above.
                super.onFinish();
                if (BaseActivity.class.isInstance(activity)) {
                    ((BaseActivity) activity).hideLoading();
                }
            }
        });
    }

    /**
     * 用手机登录
     */
    public void loginWithPhone(final Activity activity, String phone, String code) {
        // Same flow as the third-party login: show loading, GET the phone and code, then on
        // success store the token, persist it and post LoginSuccessEvent.
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        new ApiRequest("/user/phone_login").get(params, new HttpCallback<LoginResult>() {
            @Override
            public void onSuccess(@NonNull LoginResult result) {
                authorization = result.authorization;
                userId = (result.userInfo == null || result.userInfo.userId == null) ? "" : result.userInfo.userId;
                saveToStorage();
                EventBus.getDefault().post(new LoginSuccessEvent());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (BaseActivity.class.isInstance(activity)) {
                    ((BaseActivity) activity).hideLoading();
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Empty strings rather than null, so isLoggedIn returns false and the later save writes
        // empty values.
        authorization = "";
        userId = "";

        // New objects replace the old ones, so references taken earlier from the getters keep the
        // previous user's data.
        userInfo = new UserInfo();
        babeInfo = new BabeInfo();

        saveToStorage();
    }

    // endregion
}
