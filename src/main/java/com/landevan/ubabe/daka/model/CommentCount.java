package com.landevan.ubabe.daka.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * One page of the check-in list with the total number of tweets.
 */
public class CommentCount {

    @JSONField(name = "total")
    public int total;

    @JSONField(name = "tweet_list")
    public ArrayList<DakaResponse.Tweet> tweetList = new ArrayList<>();
}
