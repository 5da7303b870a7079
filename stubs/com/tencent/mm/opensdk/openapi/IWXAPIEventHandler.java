// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): receives the client's answers.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Handed to IWXAPI.handleIntent; gets the answer the intent carries. */
public interface IWXAPIEventHandler {
    /**
     * The WeChat SDK's handler also has onReq; here there is only onResp.
     */
    void onResp(BaseResp resp);
}
