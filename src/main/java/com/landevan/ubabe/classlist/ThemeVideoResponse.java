/*
 * Theme video answer of "/lesson/themevideolists", filled from JSON by fastjson through
 * @JSONField. ClassListFragment scans themes and their videos for the last-played one and builds
 * the pay button from bottomButtonInfo.
 */
package com.landevan.ubabe.classlist;

import com.alibaba.fastjson.annotation.JSONField;
import com.landevan.ubabe.core.helper.api.ImageInfo;
import com.landevan.ubabe.core.helper.api.VideoInfo;

import java.util.ArrayList;

public class ThemeVideoResponse {

    @JSONField(name = "video_text")
    public VideoTextInfo videoText;

    @JSONField(name = "lists")
    public ArrayList<ThemeItem> themes = new ArrayList<>();

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "bottom_button_info")
    public BottomButtonInfo bottomButtonInfo;

    public static class VideoTextInfo {

        @JSONField(name = "imgs")
        public ArrayList<ImageInfo> images = new ArrayList<>();
    }

    public static class ThemeItem {

        @JSONField(name = "theme_name")
        public String themeName;

        @JSONField(name = "video_num")
        public int videoNum;

        @JSONField(name = "theme_id")
        public String themeId;

        @JSONField(name = "video_list")
        public ArrayList<VideoInfo> videos = new ArrayList<>();

        @JSONField(name = "schema")
        public String schema;

        @JSONField(name = "theme_type")
        public int themeType;

        public boolean expanded = true;
    }

    public static class BottomButtonInfo {

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "desc")
        public String desc;

        @JSONField(name = "schema")
        public String schema;
    }
}
