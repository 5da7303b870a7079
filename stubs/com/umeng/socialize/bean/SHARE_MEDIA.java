// Stand-in for the share and sign-in service SDK (com.umeng.socialize): the platforms.
package com.umeng.socialize.bean;

/** Platforms a share or sign-in can go to. */
public enum SHARE_MEDIA {
    /**
     * Only five platforms are listed here, while the SDK's own SHARE_MEDIA enum has many more.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
