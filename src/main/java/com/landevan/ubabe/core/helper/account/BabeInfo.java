/*
 * Holds the baby profile fastjson maps from snake_case JSON keys. String fields default to empty,
 * so absent keys never leave them null.
 */
package com.landevan.ubabe.core.helper.account;

import com.alibaba.fastjson.annotation.JSONField;

public class BabeInfo {

    @JSONField(name = "babe_id")
    public String babeId = "";

    @JSONField(name = "babe_name")
    public String babeName = "";

    @JSONField(name = "nick_name")
    public String nickName = "";

    /**
     * Defaults to 1 when the response omits babe_gender.
     */
    @JSONField(name = "babe_gender")
    public int babeGender = 1;

    @JSONField(name = "babe_birthday")
    public String babeBirthday = "";

    @JSONField(name = "babe_img")
    public String babeImg = "";

    @JSONField(name = "relation")
    public String relation = "";

    @JSONField(name = "babe_age")
    public String babeAge = "";

    @JSONField(name = "height_standard")
    public String heightStandard = "";

    @JSONField(name = "weight_standard")
    public String weightStandard = "";
}
