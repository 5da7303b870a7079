/*
 * Event posted on EventBus to report a payment outcome by platform and status, with an optional
 * result code.
 */
package com.landevan.ubabe.core.helper.pay;

public class PayResult {

    public PayPlatform platform;
    public PayStatus status;
    /**
     * Stays "0" when the two-argument constructor is used, as on Alipay success; Alipay failures
     * carry the resultStatus here.
     */
    public String code = "0";

    public PayResult(PayPlatform platform, PayStatus status) {
        this.status = status;
        this.platform = platform;
    }

    public PayResult(PayPlatform platform, PayStatus status, String code) {
        this.status = status;
        this.platform = platform;
        this.code = code;
    }

    public enum PayPlatform {
        ALI_PAY,
        WECHAT_PAY,
        HUAWEI_PAY
    }

    public enum PayStatus {
        SUCCESS,
        FAIL
    }
}
