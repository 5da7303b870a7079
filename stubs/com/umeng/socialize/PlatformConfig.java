// Stand-in for the share and sign-in service SDK (com.umeng.socialize): app keys of each platform.
package com.umeng.socialize;

import com.umeng.socialize.c.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the app keys registered for each platform. */
public class PlatformConfig {
    /** Registered keys by platform, in the order they were given. */
    public static final Map<d, String[]> CONFIGS = new ConcurrentHashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        CONFIGS.put(d.WEIXIN, new String[]{appId, appSecret});
        CONFIGS.put(d.WEIXIN_CIRCLE, new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        CONFIGS.put(d.SINA, new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setQQZone(String appId, String appKey) {
        CONFIGS.put(d.QQ, new String[]{appId, appKey});
        CONFIGS.put(d.QZONE, new String[]{appId, appKey});
    }
}
