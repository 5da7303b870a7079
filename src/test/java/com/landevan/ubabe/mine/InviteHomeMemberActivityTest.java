/*
 * Tests the family invite screen against the test server. A logged-in account opens the screen by
 * its route, and a tap on a free slot or on the invite button shares an invite link. A second
 * account that accepts that link's code then sees the inviter in its second slot, with no invite
 * button and no free slots. ProfileAddressTest also uses the open helper to get an invite url.
 */
package com.landevan.ubabe.mine;

import android.view.View;
import android.widget.TextView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InviteHomeMemberActivityTest extends AppTestBase {

    // J18
    @Test
    public void showsTheFamilyAndSharesTheInviteFromAFreeSlot() {
        loginWithProfile();
        InviteHomeMemberActivity screen = open("妈妈");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnInviteOther).getVisibility());

        // Slot 3 is free for an account whose family holds only itself, so tapping it shares the
        // invite; the share is read back from ShareAction.lastShare.
        screen.findViewById(R.id.img_Invite3).performClick();
        ShareAction.Share share = ShareAction.lastShare;
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertTrue(share.url.startsWith(server.baseUrl() + "/h5/invite?code="));
        assertEquals(server.baseUrl() + "/files/seed-share-icon-120x120.png", share.imageUrl);
        assertEquals("需安装微信后再分享", latestToast());
    }

    @Test
    public void viewModeHidesTheInviteButtonAndFreeSlots() {
        loginWithProfile();
        // This account's invite url is kept, so a second account can accept its code.
        open("妈妈").findViewById(R.id.btnInviteOther).performClick();
        String url = ShareAction.lastShare.url;

        AccountManager.getInstance().logout();
        // The joiner needs a profile of its own before accepting, and its relation is what open
        // waits for in its first slot.
        loginNewAccount();
        call("/userinfo/perfectdata", params("babe_name", "小宝", "babe_gender", "1",
                "babe_birthday", "2026-5-1", "relation", "爸爸"));
        // The code is everything after "code=": indexOf finds the key, and adding its five
        // characters skips past it.
        assertTrue(server.acceptInvite(AccountManager.getInstance().getAuthorization(), url.substring(url.indexOf("code=") + 5)));
        InviteHomeMemberActivity screen = open("爸爸");
        // After joining, the inviter's relation fills the second slot.
        assertEquals("妈妈", ((TextView) screen.findViewById(R.id.tv_Invite2)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btnInviteOther).getVisibility());
        int[] slots = {R.id.img_Invite3, R.id.img_Invite4, R.id.img_Invite5, R.id.img_Invite6};
        for (int slot : slots) {
            assertEquals(View.GONE, screen.findViewById(slot).getVisibility());
        }
    }

    /** Opens the screen by its route and waits until the first slot shows the name. */
    static InviteHomeMemberActivity open(String firstName) {
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://inviteFamily");
        InviteHomeMemberActivity screen = startNext(InviteHomeMemberActivity.class);
        // The first slot's name arrives after the screen starts, so the returned screen is ready
        // only once it matches.
        await(() -> firstName.equals(((TextView) screen.findViewById(R.id.tv_Invite1)).getText().toString()));
        return screen;
    }
}
