/*
 * Frontend configuration: an optional forced page schema and a list of red dots. Each red dot
 * compares the server timestamp with the last-click time stored under its id in preferences to
 * decide whether it shows as unread.
 */
package com.landevan.ubabe.core.helper.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.landevan.ubabe.core.helper.PrefsHelper;
import com.landevan.ubabe.core.message.MessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 配置信息
 */
public class FrontendConfig {

    /**
     * 强制弹页信息
     */
    @JSONField(name = "force_page_schema")
    public String forcePageSchema;

    /**
     * 红点信息
     */
    @JSONField(name = "redDots")
    public ArrayList<RedDot> redDots = new ArrayList<>();

    public static class RedDot {

        /**
         * The stored key is this prefix plus the dot's id; a null id gives the same key for every
         * dot without one.
         */
        private static final String LAST_CLICK_TIME_PREFIX = "reddot_last_click_time_";

        @JSONField(name = "id")
        public String id;

        @JSONField(name = "timestamp")
        public long timestamp;

        /**
         * Has no JSONField annotation and is filled from preferences by loadLastClickTime.
         */
        public long lastClickTime;

        /**
         * Returns this so the call can be chained right after parsing; a dot that was never
         * clicked loads 0.
         */
        public RedDot loadLastClickTime() {
            lastClickTime = PrefsHelper.getLong(LAST_CLICK_TIME_PREFIX + id, 0L);
            return this;
        }

        public boolean isUnread() {
            // Unread when the server timestamp is newer than the stored click: timestamp 1500 with
            // stored 1200 is unread, and after markRead both are 1500.
            return timestamp > lastClickTime;
        }

        /**
         * Stores the current timestamp as the click time, then posts MessageEvent so red-dot views
         * can refresh.
         */
        public void markRead() {
            lastClickTime = timestamp;
            PrefsHelper.putLong(LAST_CLICK_TIME_PREFIX + id, lastClickTime);
            EventBus.getDefault().post(new MessageEvent());
        }
    }
}
