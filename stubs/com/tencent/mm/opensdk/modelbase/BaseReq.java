// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): base of requests sent to the WeChat client.
package com.tencent.mm.opensdk.modelbase;

/** A request handed to the WeChat client with IWXAPI.sendReq. */
public abstract class BaseReq {
}
