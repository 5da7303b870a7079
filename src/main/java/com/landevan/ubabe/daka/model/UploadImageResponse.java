/*
 * Maps a reply's url key onto url, which stays null when the key is absent.
 */
package com.landevan.ubabe.daka.model;

import com.alibaba.fastjson.annotation.JSONField;

public class UploadImageResponse {

    @JSONField(name = "url")
    public String url;
}
