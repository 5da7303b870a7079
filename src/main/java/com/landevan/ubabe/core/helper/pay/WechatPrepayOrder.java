/*
 * WeChat prepay order returned by the unified-order endpoint, bound by fastjson through the
 * JSONField names. PayManager copies seven fields (appId, mchId, prepayId, nonceStr, timeStamp,
 * packageName and sign) into a PayReq and requires appId to be non-empty.
 */
package com.landevan.ubabe.core.helper.pay;

import com.alibaba.fastjson.annotation.JSONField;

public class WechatPrepayOrder {
    @JSONField(name = "appid")
    public String appId;
    @JSONField(name = "mch_id")
    public String mchId;
    @JSONField(name = "out_trade_no")
    public String outTradeNo;
    @JSONField(name = "trade_type")
    public String tradeType;
    @JSONField(name = "result_code")
    public String resultCode;
    @JSONField(name = "code_url")
    public String codeUrl;
    @JSONField(name = "prepay_id")
    public String prepayId;
    @JSONField(name = "nonce_str")
    public String nonceStr;
    @JSONField(name = "sign")
    public String sign;
    /**
     * The key here is camelCase timeStamp, unlike the snake_case keys around it.
     */
    @JSONField(name = "timeStamp")
    public String timeStamp;
    @JSONField(name = "package")
    public String packageName;
    @JSONField(name = "return_msg")
    public String returnMsg;
}
