/*
 * Models the home screen response, which fastjson maps into these fields using the name in each
 * @JSONField. The top level is a list of sections. Each section carries a template string, a title
 * and a count, plus separate lists for carousel items, video lessons, toy items and tweets, and an
 * optional bottom link. Every list and most strings start empty, so a key missing from the JSON
 * reads as empty rather than null. bottom and its two fields are the exception and stay null when
 * absent.
 */
package com.landevan.ubabe.home;

import com.alibaba.fastjson.annotation.JSONField;
import com.landevan.ubabe.daka.model.DakaResponse;

import java.util.ArrayList;

public class HomeData {
    @JSONField(name = "list")
    public ArrayList<HomeSection> list = new ArrayList<>();

    public static class HomeSection {
        @JSONField(name = "template")
        public String template = "";//数据标识
        @JSONField(name = "title")
        public String title = "";//标题
        @JSONField(name = "num")
        public int num = 0;//数量

        @JSONField(name = "carousel_list")
        public ArrayList<CarouselItem> carouselList = new ArrayList<>();
        /**
         * The lesson_list key fills a list of VideoItem entries.
         */
        @JSONField(name = "lesson_list")
        public ArrayList<VideoItem> lessonList = new ArrayList<>();
        /**
         * The toy_list key fills a list of LessonItem entries.
         */
        @JSONField(name = "toy_list")
        public ArrayList<LessonItem> toyList = new ArrayList<>();
        @JSONField(name = "tweet_list")
        public ArrayList<DakaResponse.Tweet> tweetList = new ArrayList<>();
        /**
         * Null when the JSON has no bottom object, so callers must check it before reading schema
         * or text.
         */
        @JSONField(name = "bottom")
        public SectionBottom bottom;

        public static class SectionBottom{
            @JSONField(name = "schema")
            public String schema;
            @JSONField(name = "text")
            public String text;
        }

        public static class CarouselItem {
            @JSONField(name = "carousel_id")
            public String carouselId = "";//轮播图id
            @JSONField(name = "carousel_img")
            public String carouselImg = "";//	图片
            /**
             * Defaults to 0 when the key is absent, so items without an index share the same
             * value.
             */
            @JSONField(name = "carousel_index")
            public int carouselIndex = 0;//排序索引
            @JSONField(name = "carousel_status")
            public int carouselStatus = 0;
            @JSONField(name = "carousel_desc")
            public String carouselDesc = "";//标题
            @JSONField(name = "carousel_schema")
            public String carouselSchema = "";
        }

        //精品视频课
        public static class VideoItem {
            @JSONField(name = "video_title")
            public String videoTitle = "";//视频课标题
            /**
             * 0 when the key is absent; this class gives no meaning to other values.
             */
            @JSONField(name = "is_buy")
            public int isBuy = 0;//课程购买状态
            @JSONField(name = "video_desc")
            public String videoDesc = "";//视频课说明文本
            @JSONField(name = "video_img")
            public String videoImg = "";//	视频课封面图片
            @JSONField(name = "video_id")
            public String videoId = "";
            @JSONField(name = "lesson_id")
            public String lessonId = "";
            @JSONField(name = "schema")
            public String schema = "";
            @JSONField(name = "button_text")
            public String buttonText = "";
            @JSONField(name = "button_schema")
            public String buttonSchema = "";
        }

        //实用玩教具
        public static class LessonItem {
            @JSONField(name = "lesson_desc")
            public String lessonDesc = "";//文本
            @JSONField(name = "lesson_name")
            public String lessonName = "";//标题
            @JSONField(name = "lesson_img")
            public String lessonImg = "";//图片string
            @JSONField(name = "lesson_subhead")
            public String lessonSubhead = "";//	副标题
            @JSONField(name = "schema")
            public String schema = "";
        }

    }
}
