/*
 * Login response body: the session token and the user block that AccountManager reads the id from.
 */
package com.landevan.ubabe.core.helper.account;

import com.alibaba.fastjson.annotation.JSONField;

public class LoginResult {

    @JSONField(name = "authorization")
    public String authorization;

    @JSONField(name = "user_info")
    public UserInfo userInfo;
}
