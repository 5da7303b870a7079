// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the app's handle on the WeChat client.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Talks to the WeChat client installed on the device. */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** API level of the installed client; 0 when there is none. */
    int getWXAppSupportAPI();

    /** Hands req to the client; false when it could not be handed over. */
    boolean sendReq(BaseReq req);
}
