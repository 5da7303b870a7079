/*
 * Holds the title and playable url of one video, mapped by fastjson from snake_case keys.
 */
package com.landevan.ubabe.classdetail;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One video of a lesson, as /lesson/videoDetail answers it.
 */
public class VideoDetail {

    @JSONField(name = "video_title")
    public String videoTitle;

    @JSONField(name = "video_url")
    public String videoUrl;
}
