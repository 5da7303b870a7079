/*
 * Starts in-app purchases of a goods ID through WeChat Pay or Alipay. Each method shows the
 * activity's loading, requests a platform-specific order from /payapp/unifiedorder and hides
 * loading in onFinish. The WeChat path copies the prepay order into a PayReq and hands it to the
 * WeChat client, keeping one IWXAPI in the singleton across calls. The Alipay path builds an order
 * string, runs PayTask on a background thread and posts a PayResult on EventBus from the UI
 * thread.
 */
package com.landevan.ubabe.core.helper.pay;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.App;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.ToastHelper;
import com.landevan.ubabe.core.helper.api.AppApi;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.error.HttpError;

/**
 * 功能描述:支付管理
 */

public class PayManager {
    /**
     * Lazily created by getInstance; the wxApi it holds is shared by every WeChat payment made
     * through it.
     */
    private static PayManager instance;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // replacing an instance another thread just created.
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created from the appId of the first usable WeChat order and then reused, so later orders go
     * through this same instance whatever their appId.
     */
    private IWXAPI wxApi;

    /**
     * goodsId is sent as goods_id, and type "1" asks the shared unifiedorder endpoint for a WeChat
     * prepay order. Loading is hidden only in onFinish, not at the early returns below.
     */
    public void payWithWechat(final BaseActivity activity, String goodsId) {
        activity.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        params.put("type", "1");
        new ApiRequest("/payapp/unifiedorder").get(params,
                new HttpCallback<WechatPrepayOrder>() {
                    @Override
                    public void onSuccess(@Nullable WechatPrepayOrder payOrder) {
                        // An order counts as usable only when it parsed and carries a non-empty
                        // appId; a null body or empty appId falls to the cannot-pay toast below.
                        if (payOrder != null && !TextUtils
                                .isEmpty(payOrder.appId)) {
                            if (wxApi == null) {
                                wxApi = WXAPIFactory
                                        .createWXAPI(App.getInstance()
                                                        .getApplicationContext(),
                                                payOrder.appId);
                                // Registration runs only when the API object is first created
                                // here; if it returns false, the toast shows and no request is
                                // sent.
                                boolean appRegistered = wxApi
                                        .registerApp(payOrder
                                                .appId);
                                if (!appRegistered) {
                                    ToastHelper.toast("无法支付");
                                    return;
                                }
                            }
                            // Maps server fields onto PayReq: mchId becomes partnerId and
                            // packageName (JSON key package) becomes packageValue. The server's
                            // sign is passed through unchanged; nothing is signed on the device.
                            PayReq request = new PayReq();
                            request.appId = payOrder.appId;
                            request.partnerId = payOrder.mchId;
                            request.prepayId = payOrder.prepayId;
                            request.nonceStr = payOrder.nonceStr;
                            request.timeStamp = payOrder.timeStamp;
                            request.packageValue = payOrder.packageName;
                            request.sign = payOrder.sign;
                            int wxApiSupportLevel = wxApi
                                    .getWXAppSupportAPI();
                            // installed WeChat client too old to support payment
                            if (wxApiSupportLevel < 570425345) {
                                ToastHelper.toast("无法支付");
                                return;
                            }
                            // true only means the request was handed off. WeChat reports the outcome
                            // to wxapi.WXPayEntryActivity, which posts the PayResult.
                            boolean sendSuccess = wxApi.sendReq(request);
                            if (!sendSuccess) {
                                ToastHelper.toast("无法支付");
                                return;
                            }

                        } else {
                            ToastHelper.toast("无法支付");
                        }
                    }

                    @Override
                    protected void onFailure(HttpError error) {
                        // No WeChat-specific handling: the failure goes to the base callback, and
                        // this class posts no PayResult for it.
                        super.onFailure(error);
                    }

                    @Override
                    public void onFinish() {
                        activity.hideLoading();
                    }
                });
    }

    //支付宝

    public void payWithAlipay(final BaseActivity activity, String goodsId) {
        activity.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        // Same endpoint as WeChat, with type "2" so the response is parsed as AlipayParams instead
        // of a prepay order.
        params.put("type", "2");
        new ApiRequest("/payapp/unifiedorder").get(params,
                new HttpCallback<AlipayParams>() {
                    @Override
                    public void onSuccess(@Nullable final AlipayParams result) {
                        // A null body ends the flow silently, with no toast and no PayResult.
                        if (result == null) {
                            return;
                        }
                        // Builds the order string as key=value pairs joined by &, keys in
                        // alphabetical order with sign last, each value URL-encoded as UTF-8. For
                        // example appId "20 21" starts it as app_id=20+21&biz_content=...
                        final StringBuilder sb = new StringBuilder();
                        try {
                            sb.append("app_id=");
                            sb.append(URLEncoder.encode(result.appId, "utf-8"));
                            sb.append("&");
                            sb.append("biz_content=");
                            sb.append(URLEncoder.encode(result.bizContent, "utf-8"));
                            sb.append("&");
                            sb.append("charset=");
                            sb.append(URLEncoder.encode(result.charset, "utf-8"));
                            sb.append("&");
                            sb.append("method=");
                            sb.append(URLEncoder.encode(result.method, "utf-8"));
                            sb.append("&");
                            sb.append("notify_url=");
                            sb.append(URLEncoder.encode(result.notifyUrl, "utf-8"));
                            sb.append("&");
                            sb.append("sign_type=");
                            sb.append(URLEncoder.encode(result.signType, "utf-8"));
                            sb.append("&");
                            sb.append("timestamp=");
                            sb.append(URLEncoder.encode(result.timestamp, "utf-8"));
                            sb.append("&");
                            sb.append("version=");
                            sb.append(URLEncoder.encode(result.version, "utf-8"));
                            sb.append("&");
                            sb.append("sign=");
                            sb.append(URLEncoder.encode(result.sign, "utf-8"));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(sb)) {
                            return;
                        }

                        // payV2 blocks until Alipay returns, so it runs on a new thread rather
                        // than the UI thread.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(activity);
                                // This result is the status map returned by payV2 and shadows the
                                // AlipayParams parameter of onSuccess.
                                Map<String, String> result = alipay.payV2(sb.toString(), true);
                                // Toasts and EventBus posts are moved back to the UI thread, so
                                // PayResult is posted from there.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String resultStatus = result.get("resultStatus");
                                        // Only status "9000" is treated as success: it toasts,
                                        // posts SUCCESS with the default code "0", then calls
                                        // AppApi.fetchFrontendConfig.
                                        if ("9000".equals(resultStatus)) {
                                            Router.toast(App.getInstance(), "支付成功。");
                                            EventBus.getDefault().post(new PayResult(PayResult.PayPlatform.ALI_PAY,
                                                    PayResult.PayStatus.SUCCESS));
                                            AppApi.fetchFrontendConfig();
                                        } else {
                                            // Every other status posts FAIL carrying the raw
                                            // status as its code; "6001" skips the error toast but
                                            // still posts FAIL, and a missing status shows as null
                                            // in the toast text.
                                            if (!"6001".equals(resultStatus)) {
                                                Router.toast(App.getInstance(), "支付失败，错误码：" + resultStatus);
                                            }
                                            EventBus.getDefault().post(new PayResult(PayResult.PayPlatform.ALI_PAY,
                                                    PayResult.PayStatus.FAIL, resultStatus));
                                        }
                                    }
                                });
                            }
                        };

                        // The thread is started and not joined, so onSuccess returns while the
                        // Alipay flow is still running.
                        new Thread(payRunnable).start();
                    }

                    @Override
                    protected void onFailure(HttpError error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onFinish() {
                        // Hides loading for the order request only; the payment thread started in
                        // onSuccess is not awaited, so the Alipay flow can still be in progress.
                        activity.hideLoading();
                    }
                });
    }
}
