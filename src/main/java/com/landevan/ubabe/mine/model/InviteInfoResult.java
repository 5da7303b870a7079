/*
 * Maps an invite reply onto fields by their JSONField names: a mode number, the member list and
 * share info for the invite.
 */
package com.landevan.ubabe.mine.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * mode 0 only shows the family, any other mode lets the user invite.
 */
public class InviteInfoResult {

    /**
     * Zero when the key is absent, which selects the show-only mode.
     */
    @JSONField(name = "mode")
    public int mode;

    /**
     * An empty list, not null, when the members key is missing.
     */
    @JSONField(name = "members")
    public ArrayList<Member> members = new ArrayList<>();

    @JSONField(name = "share_info")
    public InviteShareInfo shareInfo;

    public static class Member {

        @JSONField(name = "avatar")
        public String avatar;

        @JSONField(name = "name")
        public String name;
    }

    public static class InviteShareInfo {

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "url")
        public String url;
    }
}
