package com.landevan.ubabe.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.classdetail.ClassDetailActivity;
import com.landevan.ubabe.classlist.ClassListActivity;
import com.landevan.ubabe.classlist.ToyDiscoveryActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.daka.daka.DakaActivity;
import com.landevan.ubabe.daka.detail.DakaDetailActivity;
import com.landevan.ubabe.daka.list.DakaListActivity;
import com.landevan.ubabe.home.HomeActivity;
import com.landevan.ubabe.login.ConfirmProfileActivity;
import com.landevan.ubabe.login.EditProfileActivity;
import com.landevan.ubabe.login.LoginActivity;
import com.landevan.ubabe.mine.InviteHomeMemberActivity;
import com.landevan.ubabe.mine.MessageActivity;
import com.landevan.ubabe.mine.PersonalProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J29: the Router's ubabe:// handlers. */
public class RouterTest extends AppTestBase {

    /**
     * The application context has no activity to finish, so every route uses it except the home
     * case, which needs a real caller.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Routes the url and answers the one screen it started, checking its class. */
    private Intent route(Context context, String url, Class<? extends Activity> screen) {
        Router.route(context, url);
        Intent intent = nextStartedActivity();
        // The url is the assertion message, so a failure names the url that routed wrongly.
        assertEquals(url, screen.getName(), intent.getComponent().getClassName());
        // A second started activity would fail here, so a url that opens two screens cannot pass.
        assertNull(url, nextStartedActivity());
        return intent;
    }

    // J29: each handler opens its screen with its extras
    @Test
    public void handlersOpenTheirScreensWithExtras() {
        // The url parameter is percent-decoded once: %3A%2F%2F becomes "://", %3F becomes "?" and
        // %3D becomes "=", so the extra is the target page with its own query kept whole.
        assertEquals("http://x/a?b=1", route(app, "ubabe://h5?url=http%3A%2F%2Fx%2Fa%3Fb%3D1",
                WebshellActivity.class).getStringExtra("url"));
        // payPage does not take a target url; it appends lesson_id to the configured pay page url,
        // renaming the lessonId parameter.
        assertEquals(AppConfig.getPayPageUrl() + "?lesson_id=1",
                route(app, "ubabe://payPage?lessonId=1", WebshellActivity.class).getStringExtra("url"));
        // createProfile copies its parameters into upper-case extras, and the percent-encoded name
        // arrives decoded as asserted below.
        Intent profile = route(app, "ubabe://createProfile?isInvited=1&babeName=%E5%B0%8F%E5%AE%9D"
                + "&gender=2&birthday=2026-5-1", EditProfileActivity.class);
        // The default of -1 tells a missing extra apart from 0; IS_INVITED is an int extra, while
        // GENDER stays a string.
        assertEquals(1, profile.getIntExtra("IS_INVITED", -1));
        assertEquals("小宝", profile.getStringExtra("BABE_NAME"));
        assertEquals("2", profile.getStringExtra("GENDER"));
        assertEquals("2026-5-1", profile.getStringExtra("BIRTHDAY"));
        assertEquals("3", route(app, "ubabe://toyLessonList?lessonId=3", ToyDiscoveryActivity.class)
                .getStringExtra("lessonId"));
        // videoPlay renames to video_id and lesson_id, while tweetAddPage and tweetDetailPage map
        // video_id and tweet_id to videoId and tweetId.
        Intent video = route(app, "ubabe://videoPlay?videoId=101&lessonId=1", ClassDetailActivity.class);
        assertEquals("101", video.getStringExtra("video_id"));
        assertEquals("1", video.getStringExtra("lesson_id"));
        assertEquals("101", route(app, "ubabe://tweetAddPage?video_id=101", DakaActivity.class)
                .getStringExtra("videoId"));
        assertEquals("7", route(app, "ubabe://tweetDetailPage?tweet_id=7", DakaDetailActivity.class)
                .getStringExtra("tweetId"));
        // These routes take no parameters, so only the screen class is checked.
        route(app, "ubabe://tweetGroupList", DakaListActivity.class);
        route(app, "ubabe://lessonList", ClassListActivity.class);
        route(app, "ubabe://inviteFamily", InviteHomeMemberActivity.class);
        route(app, "ubabe://personalCenter", PersonalProfileActivity.class);
        route(app, "ubabe://messages", MessageActivity.class);
        // None of the routes above may show a toast.
        assertNull(latestToast());
    }

    // J29: routes with side effects: login logs out, home finishes the caller, confirmProfile once
    @Test
    public void loginHomeAndConfirmProfile() {
        // An account is logged in first so that the login route has someone to log out.
        loginNewAccount();
        route(app, "ubabe://login", LoginActivity.class);
        assertFalse(AccountManager.getInstance().isLoggedIn());

        // A real activity is the caller because the home route finishes the context it was routed
        // from.
        Activity caller = Robolectric.buildActivity(WebshellActivity.class).setup().get();
        route(caller, "ubabe://home", HomeActivity.class);
        assertTrue(caller.isFinishing());

        route(app, "ubabe://confirmProfile", ConfirmProfileActivity.class);
        // The second confirmProfile in the same test starts nothing.
        Router.route(app, "ubabe://confirmProfile");
        assertNull("a repeated confirmProfile is dropped", nextStartedActivity());
    }

    // J29: other schemes are ignored; unknown and malformed urls toast the unsupported text; toast?text= toasts
    @Test
    public void ignoredUnsupportedAndToast() {
        // A foreign scheme, a bare "ubabe" without "://", an empty string, null and unifiedorder
        // are all dropped silently; the check at the end confirms that none of them started a
        // screen either.
        for (String url : new String[]{"http://x/h5/pay", "ubabe", "", null, "ubabe://unifiedorder?type=1&goodsId=1"}) {
            Router.route(app, url);
        }
        assertNull(latestToast());
        String unsupported = app.getString(R.string.unsupported_action);
        // "nosuch" is an unknown route and "a b" contains a space, so both must toast the
        // unsupported text.
        for (String url : new String[]{"ubabe://nosuch", "ubabe://a b"}) {
            // A fresh toast before each url makes sure the next assertion sees that url's toast,
            // not one left over from the previous round.
            Router.route(app, "ubabe://toast?text=%E4%BD%A0%E5%A5%BD");
            assertEquals("你好", latestToast());
            Router.route(app, url);
            assertEquals(url, unsupported, latestToast());
        }
        // Parameters without a value are empty; a value keeps its own "=".
        Router.route(app, "ubabe://toast?flag&empty=&text=1+1=2");
        // "+" decodes to a space and only the first "=" splits a pair, so "1+1=2" becomes "1 1=2";
        // "flag" without "=" still parses.
        assertEquals("1 1=2", latestToast());
        // This also proves that nothing routed in this test started a screen.
        assertNull(nextStartedActivity());
    }
}
