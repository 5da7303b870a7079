// Stand-in for the Alipay SDK (com.alipay.sdk.app): pays an order string; answers unpaid here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order. There is no Alipay client or network payment here, so payV2 answers status
 * "4000" (not paid). Only a test's own resultStatusForTest call sets another status, such as
 * "9000" (paid) or "6001" (cancelled by the user).
 */
public class PayTask {

    private static volatile String resultStatus = "4000";

    /** Order string of the last payV2 call, or null. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Test-only: sets the status every later payment answers; null restores "4000". */
    public static void resultStatusForTest(String status) {
        resultStatus = status == null ? "4000" : status;
    }

    /** Pays orderInfo; blocks the calling thread, so call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Unlike the Alipay SDK, which opens the Alipay app or a web page and waits for the user,
        // this answers at once with the status a test set.
        lastOrderInfo = orderInfo;
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", memoOf(status));
        return result;
    }

    private static String memoOf(String status) {
        if ("9000".equals(status)) {
            return "支付成功";
        } else if ("6001".equals(status)) {
            return "用户取消";
        }
        return "支付未完成";
    }
}
