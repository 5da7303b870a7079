/*
 * Maps a reply's messages array onto MessageItem objects by their JSONField names. The list has no
 * initial value, so it stays null when the messages key is absent.
 */
package com.landevan.ubabe.mine.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class MessageListResult {

    @JSONField(name = "messages")
    public ArrayList<MessageItem> messages;

    public static class MessageItem {

        @JSONField(name = "id")
        public long id;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "time")
        public String time;

        @JSONField(name = "url")
        public String url;
    }
}
