// Stand-in for the share and sign-in service SDK (com.umeng.socialize): app keys of each platform.
package com.umeng.socialize;

/** Takes the app keys of each platform; no platform client runs here, so they are not kept. */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
