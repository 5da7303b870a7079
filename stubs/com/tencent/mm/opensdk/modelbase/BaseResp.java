// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the client's answer to a request.
package com.tencent.mm.opensdk.modelbase;

/** What the WeChat client answers; errCode 0 means the request was carried out. */
public class BaseResp {
    /**
     * Only errCode is kept; the WeChat SDK's response also carries errStr and more.
     */
    public int errCode;
}
