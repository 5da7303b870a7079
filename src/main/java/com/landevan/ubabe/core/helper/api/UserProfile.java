/*
 * Response of the profile endpoint: a user block and a baby block, both null when their keys are
 * absent.
 */
package com.landevan.ubabe.core.helper.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.landevan.ubabe.core.helper.account.BabeInfo;
import com.landevan.ubabe.core.helper.account.UserInfo;

public class UserProfile {

    @JSONField(name = "user")
    public UserInfo user;

    @JSONField(name = "babe")
    public BabeInfo babe;
}
