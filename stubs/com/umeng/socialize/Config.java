// Stand-in for the share and sign-in service SDK (com.umeng.socialize): global switches.
package com.umeng.socialize;

/** Global settings of the service. */
public class Config {
    /** Whether Weixin goes through the service's own Weixin handling; the app sets it false. */
    public static boolean isUmengWx = true;
}
