/*
 * Reads only a reply's url key; url stays null when the key is absent.
 */
package com.landevan.ubabe.mine.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AvatarResult {

    @JSONField(name = "url")
    public String url;
}
