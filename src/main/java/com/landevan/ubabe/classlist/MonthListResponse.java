/*
 * Month list answer of "/lesson/initLists", filled from JSON by fastjson through the @JSONField
 * names.
 */
package com.landevan.ubabe.classlist;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class MonthListResponse {

    @JSONField(name = "lists")
    public ArrayList<MonthItem> lists = new ArrayList<>();

    public static class MonthItem {

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "desc")
        public String desc;

        @JSONField(name = "month")
        public int month;

        @JSONField(name = "status")
        public int status;

        @JSONField(name = "selected")
        public int selected;

        @JSONField(name = "lesson_id")
        public String lessonId;
    }
}
