// Stand-in for the share and sign-in service SDK (com.umeng.socialize): listener of a sign-in step.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Hears an authorization, profile fetch or authorization removal: onStart, then one of
 * onComplete, onError or onCancel. action is 0 for authorize, 1 for delete, 2 for profile.
 */
public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
