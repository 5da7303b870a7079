/*
 * Static entry points for the app's configuration, profile and push-binding requests; each sends a
 * GET with an ApiRequest and stores its result in a shared place. Frontend config feeds red dots
 * to MessageManager and can force a route. Backend config refills the lists in AppState. Profile
 * data goes into AccountManager, after which UserInfoChangedEvent is posted. bindPush is called
 * from AccountManager whenever the session is saved.
 */
package com.landevan.ubabe.core.helper.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.ActivityStack;
import com.landevan.ubabe.core.message.MessageManager;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpListener;

/**
 * 接口调用
 */
public class AppApi {

    /**
     * 读取前端配置
     */
    public static void fetchFrontendConfig() {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest("/config/frontend").get(params, new platform.http.callback.HttpCallback<FrontendConfig>() {
            @Override
            public void onSuccess(@NonNull FrontendConfig data) {
                // The red-dot list is handed over whole; it defaults to an empty list when the key
                // is absent.
                MessageManager.getInstance().setRedDots(data.redDots);

                // A non-empty schema is routed from whatever activity is on top of ActivityStack
                // at the moment the response arrives.
                if (!TextUtils.isEmpty(data.forcePageSchema)) {
                    Router.route(ActivityStack.peek(), data.forcePageSchema);
                }
            }
        });
    }

    /**
     * 读取后台配置
     */
    public static void fetchBackendConfig() {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest("/config/backend").get(params, new platform.http.callback.HttpCallback<ConfigInfo>() {
            @Override
            public void onSuccess(@NonNull ConfigInfo data) {
                // AppState's lists are final, so they are refilled in place; a part the answer
                // leaves out keeps what was there.
                AppState state = AppState.getInstance();
                if (data.babeQa != null) {
                    state.images.clear();
                    state.images.addAll(data.babeQa.imgs);
                }
                if (data.relationList != null) {
                    state.relations.clear();
                    state.relations.addAll(data.relationList);
                }
                if (data.tweet != null) {
                    state.tweetAuthorities.clear();
                    state.tweetAuthorities.addAll(data.tweet.tweetAuthority);
                    state.tweetAddInfo = data.tweet.tweetAddInfo;
                }
            }
        });
    }

    /**
     * 读取用户信息
     */
    public static void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest("/userinfo/index").get(params, new platform.http.callback.HttpCallback<UserProfile>() {
            @Override
            public void onSuccess(@NonNull UserProfile data) {
                // Both setters copy into AccountManager's existing objects, so loadFromStorage
                // must already have run. The event is posted only after both copies finish, so
                // listeners read a complete profile.
                AccountManager.getInstance().setUserInfo(data.user);
                AccountManager.getInstance().setBabeInfo(data.babe);
                EventBus.getDefault().post(new UserInfoChangedEvent());
            }
        });
    }

    /**
     * 绑定Push Token
     */
    public static void bindPush() {
        Map<String, String> params = new HashMap<>();
        // Fixed device_type and bind_type values are sent with every binding.
        params.put("device_type", "1");
        params.put("bind_type", "4");
        // apns_token is sent only when AppConfig.pushClientId is non-empty; otherwise the binding goes
        // out without a token.
        if (!TextUtils.isEmpty(AppConfig.pushClientId)) {
            params.put("apns_token", AppConfig.pushClientId);
        }
        // The request's result is ignored; the empty onSuccess does nothing.
        new ApiRequest("/push/bind").get(params, new HttpListener() {
            @Override
            public void onSuccess() {
            }
        });
    }
}
