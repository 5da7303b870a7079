/*
 * Maps one tweet reply onto fields by their JSONField names. The reply holds the tweet, with its
 * photos and its own share block, next to share info for the detail page. A key missing from the
 * reply leaves that field's initial value.
 */
package com.landevan.ubabe.daka.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.landevan.ubabe.core.helper.ShareInfo;
import com.landevan.ubabe.core.helper.api.ImageInfo;

import java.util.ArrayList;

/**
 * One tweet with the share info of its detail page.
 */
public class DakaResponse {

    /**
     * Null when the reply carries no tweet key.
     */
    @JSONField(name = "tweet")
    public Tweet tweet;

    @JSONField(name = "share_info")
    public ShareInfo shareInfo;

    public static class Tweet {

        @JSONField(name = "id")
        public String id;

        @JSONField(name = "user_id")
        public String userId;

        @JSONField(name = "avatar")
        public String avatar;

        /**
         * Both name parts start as empty strings, so they are not null when their keys are absent;
         * avatar and the other string fields start null.
         */
        @JSONField(name = "nick_name")
        public String nickName = "";

        @JSONField(name = "nick_name_suffix")
        public String nickNameSuffix = "";

        /** "1" marks an essence tweet. */
        @JSONField(name = "essence")
        public String essence;

        @JSONField(name = "age")
        public String age;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "link")
        public String link;

        @JSONField(name = "from")
        public String from;

        /**
         * An empty list, not null, when the reply has no photos key.
         */
        @JSONField(name = "photos")
        public ArrayList<Photo> photos = new ArrayList<>();

        @JSONField(name = "time")
        public String time;

        /**
         * Read as a number, while commentCount below is kept as a string.
         */
        @JSONField(name = "zan_count")
        public int zanCount;

        /** "1" when the current user has liked it. */
        @JSONField(name = "has_zan")
        public String hasZan;

        @JSONField(name = "comment_count")
        public String commentCount;

        @JSONField(name = "authority")
        public String authority;

        @JSONField(name = "share")
        public Share share;
    }

    /**
     * Each size is its own ImageInfo and is null when its key is absent.
     */
    public static class Photo {

        @JSONField(name = "thumbnail")
        public ImageInfo thumbnail;

        @JSONField(name = "original")
        public ImageInfo original;
    }

    /**
     * Share data inside the tweet, apart from the response-level shareInfo.
     */
    public static class Share {

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "description")
        public String description;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "url")
        public String url;
    }
}
