/*
 * Maps a reply's orders array onto OrderItem objects by their JSONField names.
 */
package com.landevan.ubabe.mine.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class OrderListResult {

    /**
     * This list has no initial value, so it is null, not empty, when the orders key is absent.
     */
    @JSONField(name = "orders")
    public ArrayList<OrderItem> orders;

    public static class OrderItem {

        @JSONField(name = "id")
        public String id;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "desc")
        public String desc;

        /**
         * Every order field, payment status and money included, is kept as a string.
         */
        @JSONField(name = "pay_status")
        public String payStatus;

        @JSONField(name = "money")
        public String money;

        @JSONField(name = "time")
        public String time;

        @JSONField(name = "order_number")
        public String orderNumber;

        @JSONField(name = "course")
        public String course;
    }
}
