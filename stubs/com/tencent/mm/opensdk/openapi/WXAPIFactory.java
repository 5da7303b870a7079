// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): makes IWXAPI handles; no WeChat client is installed here.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes IWXAPI handles. There is no WeChat client on this machine: registration works, the
 * client's API level is 0 and nothing can be sent. Only a test's own clientForTest call makes
 * the handles see a client, which then takes (and records) every request.
 */
public class WXAPIFactory {

    /** API level of the client a test put in place; 0 means no client. */
    private static volatile int clientSupportApi = 0;

    /** Requests a client took, oldest first. */
    public static final List<BaseReq> SENT_REQUESTS = new CopyOnWriteArrayList<>();

    /** Test-only: pretends a client with the given API level is installed (0 removes it). */
    public static void clientForTest(int supportApi) {
        clientSupportApi = supportApi;
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return clientSupportApi;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (clientSupportApi <= 0 || req == null) {
                    return false;
                }
                SENT_REQUESTS.add(req);
                return true;
            }
        };
    }
}
