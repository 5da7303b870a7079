// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the app's handle on the WeChat client.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Talks to the WeChat client installed on the device. */
public interface IWXAPI {
    /**
     * Only four of the WeChat SDK's methods are here; isWXAppInstalled and others are absent.
     */
    boolean registerApp(String appId);

    /** API level of the installed client; 0 when there is none. */
    int getWXAppSupportAPI();

    /** Hands req to the client; false when it could not be handed over. */
    boolean sendReq(BaseReq req);

    /** Gives the answer that the client's intent carries to handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
