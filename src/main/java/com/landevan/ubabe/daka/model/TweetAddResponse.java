/*
 * Maps the reply's tweet_id key onto tweetId, which stays null when the key is absent.
 */
package com.landevan.ubabe.daka.model;

import com.alibaba.fastjson.annotation.JSONField;

public class TweetAddResponse {

    @JSONField(name = "tweet_id")
    public String tweetId;
}
