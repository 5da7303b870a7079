package com.landevan.ubabe.core.helper.api;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Image size and URL from config responses, used for the question-and-answer image list.
 */
public class ImageInfo {

    @JSONField(name = "width")
    public int width;

    @JSONField(name = "height")
    public int height;

    @JSONField(name = "url")
    public String url;
}
