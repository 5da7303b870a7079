/*
 * Holds a toy lesson as fastjson maps it: a banner image, intro images with their sizes, and
 * weekly themes that each list lessons with a title, image and schema.
 */
package com.landevan.ubabe.classlist.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A toy lesson: banner image, intro images and the weekly themes with their lessons.
 */
public class LessonDetail {

    @JSONField(name = "lesson_img")
    public String lessonImg;

    /**
     * The nested object and lists start empty, so a response without these keys leaves them
     * non-null.
     */
    @JSONField(name = "intro")
    public Intro intro = new Intro();

    @JSONField(name = "themes")
    public ArrayList<LessonTheme> themes = new ArrayList<>();

    public static class Intro {

        @JSONField(name = "images")
        public ArrayList<IntroImage> images = new ArrayList<>();
    }

    public static class IntroImage {

        /**
         * Stays 0 when the key is missing.
         */
        @JSONField(name = "width")
        public int width;

        @JSONField(name = "height")
        public int height;

        @JSONField(name = "url")
        public String url;
    }

    /**
     * One week of the course.
     */
    public static class LessonTheme {

        @JSONField(name = "title")
        public String title;

        /**
         * Read by AdapterWeekList, which still shows a header for a week whose list is null.
         */
        @JSONField(name = "lessons")
        public ArrayList<Lesson> lessons = new ArrayList<>();
    }

    public static class Lesson {

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "img")
        public String img;

        @JSONField(name = "schema")
        public String schema;
    }
}
