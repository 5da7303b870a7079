/*
 * Alipay order parameters returned by the unified-order endpoint; each JSONField maps a snake_case
 * response key, and PayManager URL-encodes these values into the app order string.
 */
package com.landevan.ubabe.core.helper.pay;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Fields start as empty strings, so a key absent from the response leaves "" rather than null.
 */
public class AlipayParams {
    @JSONField(name = "sign")
    public String sign = "";
    @JSONField(name = "biz_content")
    public String bizContent = "";
    @JSONField(name = "timestamp")
    public String timestamp = "";
    @JSONField(name = "sign_type")
    public String signType = "";
    @JSONField(name = "notify_url")
    public String notifyUrl = "";
    @JSONField(name = "charset")
    public String charset = "";
    @JSONField(name = "method")
    public String method = "";
    @JSONField(name = "app_id")
    public String appId = "";
    @JSONField(name = "version")
    public String version = "";
}
