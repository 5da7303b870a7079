/*
 * Backend configuration response as fastjson maps it, with nested types for the
 * question-and-answer images, tweet settings and page URLs. Some members are given defaults and
 * others are left null.
 */
package com.landevan.ubabe.core.helper.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class ConfigInfo {

    /**
     * A generic key and value pair; tweet_authority entries use this type.
     */
    public static class KeyValue{

        @JSONField(name = "key")
        public String key = "";

        @JSONField(name = "value")
        public String value = "";
    }

    /**
     * Defaults to an empty list, so a babe_qa block without imgs clears AppState.images instead of
     * leaving them in place.
     */
    public static class BabeQa {

        @JSONField(name = "imgs")
        public ArrayList<ImageInfo> imgs = new ArrayList<>();
    }

    /**
     * An empty tweet_authority list likewise empties AppState.tweetAuthorities once the tweet
     * block is present.
     */
    public static class Tweet {

        @JSONField(name = "tweet_add_info")
        public String tweetAddInfo = "";

        @JSONField(name = "tweet_authority")
        public ArrayList<KeyValue> tweetAuthority = new ArrayList<>();
    }

    /**
     * URLs for the web pages listed below; each defaults to empty.
     */
    public static class H5UrlInfo {

        @JSONField(name = "user_service_terms")
        public String userServiceTerms = "";

        @JSONField(name = "pay")
        public String pay = "";

        @JSONField(name = "about_us")
        public String aboutUs = "";

        @JSONField(name = "privacy_policy")
        public String privacyPolicy = "";

        @JSONField(name = "service_info")
        public String serviceInfo = "";
    }

    /**
     * Maps the camelCase key ubabeCheck, unlike the snake_case keys elsewhere in this class.
     */
    @JSONField(name = "ubabeCheck")
    public int ubabeCheck;

    @JSONField(name = "force_page_schema")
    public String forcePageSchema = "";

    @JSONField(name = "h5_url_info")
    public H5UrlInfo h5UrlInfo = new H5UrlInfo();

    /**
     * This field and the two below have no default, so they stay null when the key is absent;
     * fetchBackendConfig relies on that null to keep the old AppState values.
     */
    @JSONField(name = "tweet")
    public Tweet tweet;

    @JSONField(name = "relation_list")
    public ArrayList<String> relationList;

    /**
     * 问答图片
     */
    @JSONField(name = "babe_qa")
    public BabeQa babeQa;
}
