/*
 * Maps a JSON page of comments onto fields by their JSONField names; a key missing from the reply
 * leaves that field's initial value.
 */
package com.landevan.ubabe.daka.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * One page of a tweet's comments; total counts all of them.
 */
public class CommentList {

    @JSONField(name = "total")
    public int total;

    /**
     * An empty list, not null, when the reply has no comments key.
     */
    @JSONField(name = "comments")
    public ArrayList<Comment> comments = new ArrayList<>();

    public static class Comment {

        @JSONField(name = "id")
        public String id;

        @JSONField(name = "avatar")
        public String avatar;

        /**
         * Both name parts start as empty strings; the other fields stay null when their keys are
         * absent.
         */
        @JSONField(name = "nick_name")
        public String nickName = "";

        @JSONField(name = "nick_name_suffix")
        public String nickNameSuffix = "";

        @JSONField(name = "time")
        public String time;

        @JSONField(name = "age")
        public String age;

        @JSONField(name = "content")
        public String content;
    }
}
