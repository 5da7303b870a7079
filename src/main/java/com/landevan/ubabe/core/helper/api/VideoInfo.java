/*
 * Video entry fields mapped from snake_case keys. The int fields videoType and isLatestPlay
 * default to 0 and the strings to null when the keys are missing.
 */
package com.landevan.ubabe.core.helper.api;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoInfo {

    @JSONField(name = "schema")
    public String schema;

    @JSONField(name = "video_id")
    public String videoId;

    @JSONField(name = "video_img")
    public String videoImg;

    @JSONField(name = "video_duration")
    public String videoDuration;

    @JSONField(name = "video_title")
    public String videoTitle;

    @JSONField(name = "video_type")
    public int videoType;

    @JSONField(name = "is_latest_play")
    public int isLatestPlay;
}
