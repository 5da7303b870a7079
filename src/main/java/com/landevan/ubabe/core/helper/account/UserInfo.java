/*
 * User profile fields mapped from the server's snake_case keys. The flag fields are ints that
 * default to 0 and the strings default to empty.
 */
package com.landevan.ubabe.core.helper.account;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfo {

    @JSONField(name = "user_id")
    public String userId = "";

    @JSONField(name = "user_name")
    public String userName = "";

    @JSONField(name = "user_img")
    public String userImg = "";

    /**
     * The int fields keep 0 when the response omits their keys.
     */
    @JSONField(name = "group_builder")
    public int groupBuilder = 0;

    /** 是否显示邀请Banner */
    @JSONField(name = "show_invite_btn")
    public int showInviteBtn = 0;

    @JSONField(name = "pay_status")
    public int payStatus = 0;

    /** 0 locks the baby's name, gender and birthday on the profile screen */
    @JSONField(name = "babe_editable")
    public int babeEditable = 0;

    @JSONField(name = "birthday_locked")
    public int birthdayLocked = 0;
}
