// Stand-in for the share and sign-in service SDK (com.umeng.socialize): sign-in through a platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in with a platform's account. No client app is installed on this machine, so by default
 * getPlatformInfo and doOauthVerify answer onError at once with "错误码：2008". Only a test's own
 * platformInfoForTest call makes them succeed with the given profile. Listeners are called at
 * once on the calling thread.
 */
public class UMShareAPI {

    /** Listener action codes. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static volatile Map<String, String> platformInfo;
    private static final Set<SHARE_MEDIA> AUTHORIZED = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Test-only: a non-null map makes sign-ins succeed with it as the profile; null restores
     * the default (no client installed) and forgets every authorization.
     */
    public static void platformInfoForTest(Map<String, String> info) {
        platformInfo = info == null ? null : new HashMap<>(info);
        if (info == null) {
            AUTHORIZED.clear();
        }
    }

    /** Fetches the signed-in user's profile: onStart then onComplete(p, 2, profile), or onError. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    /** Whether the platform was authorized in this process and not deleted since. */
    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return AUTHORIZED.contains(platform);
    }

    /** Authorizes the platform: onStart then onComplete(p, 0, profile), or onError. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    /** Forgets the platform's authorization: onStart, then onComplete(p, 1, null). */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        AUTHORIZED.remove(platform);
        if (listener != null) {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, null);
        }
    }

    private void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        Map<String, String> info = platformInfo;
        if (info == null) {
            // Without the client app nothing starts: the error comes at once.
            if (listener != null) {
                // The error always reports action 0 here, while the SDK reports the action of the
                // failed call, such as 2 for a profile fetch.
                listener.onError(platform, 0, new Throwable("错误码：2008 没有安装应用"));
            }
            return;
        }
        AUTHORIZED.add(platform);
        if (listener != null) {
            listener.onStart(platform);
            listener.onComplete(platform, action, new HashMap<>(info));
        }
    }
}
