// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): makes IWXAPI handles; no WeChat client is installed here.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes IWXAPI handles. There is no WeChat client on this machine: registration works, the
 * client's API level is 0 and nothing can be sent. Only a test's own clientForTest call makes
 * the handles see a client, which then takes (and records) every request and answers it as
 * WeChat does, by opening the app's callback screen {package}.wxapi.WXPayEntryActivity with its
 * response: unpaid (errCode -2) unless a test's own paidForTest call says otherwise.
 */
public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";

    /** API level of the client a test put in place; 0 means no client. */
    private static volatile int clientSupportApi = 0;

    /** Whether the client a test put in place answers paid. */
    private static volatile boolean paid = false;

    /** Requests a client took, oldest first. */
    public static final List<BaseReq> SENT_REQUESTS = new CopyOnWriteArrayList<>();

    /** Test-only: pretends a client with the given API level is installed (0 removes it). */
    public static void clientForTest(int supportApi) {
        clientSupportApi = supportApi;
    }

    /** Test-only: makes the client answer paid (true) or unpaid (false). */
    public static void paidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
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
                // Unlike the WeChat SDK, the request's fields are not checked, so any non-null
                // request is taken once a test has put a client in place.
                if (clientSupportApi <= 0 || req == null) {
                    return false;
                }
                SENT_REQUESTS.add(req);
                String app = context.getPackageName();
                context.startActivity(new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, paid ? 0 : -2));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                // For a payment the WeChat SDK hands over a PayResp, whose getType() tells the
                // command; here the handler gets a plain BaseResp with only errCode.
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
