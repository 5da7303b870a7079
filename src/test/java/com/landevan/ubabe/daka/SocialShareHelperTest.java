/*
 * Tests SocialShareHelper's entry points against ShareAction, which records the last built share
 * in lastShare and answers with the result chosen by answerForTest. Results collects ShareCallback
 * calls and EventBus ShareResult events in one list, in arrival order, so each test compares a
 * single list. The checks cover the platforms and fields of each share, the icon fallback, image
 * fetching, per-platform error toasts, and the rule that results within one second post only one
 * event.
 */
package com.landevan.ubabe.daka;

import android.app.Activity;
import android.os.Looper;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.event.ShareResult;
import com.landevan.ubabe.core.helper.SocialShareHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SocialShareHelperTest extends AppTestBase {

    /** Keeps the helper's results: ShareCallback calls and ShareResult events. */
    public static class Results implements SocialShareHelper.ShareCallback {
        /**
         * An ordered record of every callback and event received.
         */
        public final List<Object> got = new ArrayList<>();

        /**
         * Called for ShareResult events only after registration with EventBus.
         */
        public void onEvent(ShareResult result) {
            got.add(result);
        }

        public void onShareSuccess() {
            got.add("success");
        }

        public void onShareError() {
            got.add("error");
        }

        public void onShareCancel() {
            got.add("cancel");
        }
    }

    /**
     * A single shared instance, so state carries over between tests; hence the pause before the
     * event test.
     */
    private final SocialShareHelper helper = SocialShareHelper.getInstance();
    private final Results results = new Results();
    private Activity activity;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the time pass on the test's clock and the real one (the helper reads System time). */
    static void pause(long millis) {
        // Advances both Robolectric's main looper and the real clock, since the helper reads
        // System time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // J31
    @Test
    public void entryPointsBuildTheirSharesAndReport() {
        ShareAction.answerForTest(ShareAction.Answer.SUCCESS);
        helper.shareWebWithCallback(activity, "t", "d", "http://h/page", "http://h/icon.png", results);
        ShareAction.Share share = ShareAction.lastShare;
        // The callback variant offers WeChat and WeChat moments.
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE), share.displayList);
        assertEquals(Arrays.asList("t", "d", "http://h/page", "http://h/icon.png"),
                Arrays.asList(share.title, share.description, share.url, share.imageUrl));
        // Success toasts and calls onShareSuccess once.
        assertEquals("分享成功", latestToast());
        assertEquals(Arrays.<Object>asList("success"), results.got);

        helper.shareWebTo(activity, "t", "d", "http://h/page", "", SHARE_MEDIA.QQ);
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShare.platform);
        // An empty icon url falls back to the share_icon_default drawable.
        assertEquals(R.drawable.share_icon_default, ShareAction.lastShare.image.resId);

        helper.shareWebConditional(activity, "t", "d", "http://h/page", "http://h/icon.png", "pages/a", "mini1");
        // The conditional share goes to WeChat with the mini program path and id.
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, "pages/a", "mini1"), Arrays.asList(
                ShareAction.lastShare.platform, ShareAction.lastShare.miniProgramPath, ShareAction.lastShare.miniProgramId));

        // Images by url are fetched first and shared as bitmaps.
        ShareAction.lastShare = null;
        helper.shareWebImageUrl(activity, "t", "d", "http://h/page", server.baseUrl() + "/files/seed-s-30x20.png", SHARE_MEDIA.SINA);
        await(() -> ShareAction.lastShare != null);
        assertEquals(SHARE_MEDIA.SINA, ShareAction.lastShare.platform);
        // The fetched image is shared as a bitmap, 30 pixels wide.
        assertEquals(30, ShareAction.lastShare.image.bitmap.getWidth());
        assertEquals("http://h/page", ShareAction.lastShare.url);
    }

    @Test
    public void errorToastsFollowThePlatform() {
        helper.shareWebWithCallbackTo(activity, "t", "d", "http://h/p", null, results, SHARE_MEDIA.WEIXIN_CIRCLE);
        // A failed WeChat moments share toasts that WeChat must be installed.
        assertEquals("需安装微信后再分享", latestToast());
        helper.shareImageUrl(activity, "", SHARE_MEDIA.QZONE);
        // QZone maps to the QQ-not-installed toast.
        assertEquals("需安装QQ后再分享", latestToast());
        int toasts = ShadowToast.shownToastCount();
        helper.shareMediaWithCallback(activity, "t", "d", "http://h/p", null, results, SHARE_MEDIA.SINA);
        // A failed Sina share shows no toast at all.
        assertEquals(toasts, ShadowToast.shownToastCount());
        ShareAction.answerForTest(ShareAction.Answer.FAILED);
        helper.shareWebWithCallbackTo(activity, "t", "d", "http://h/p", null, results, SHARE_MEDIA.SINA);
        // With a FAILED answer, the generic failure toast is shown.
        assertEquals("分享失败", latestToast());
        // One error per call that takes a callback; shareImageUrl has none.
        assertEquals(Arrays.<Object>asList("error", "error", "error"), results.got);
    }

    @Test
    public void resultsWithinOneSecondGiveOneEvent() {
        // Pushes earlier tests' shares out of the one-second window.
        pause(1100); // after any share of an earlier test
        EventBus.getDefault().register(results);
        helper.shareWeb(activity, "t", "d", "http://h/p", null);
        helper.shareWeb(activity, "t", "d", "http://h/p", null);
        // Two shares in quick succession post only one ERROR event.
        assertEquals(Arrays.<Object>asList(ShareResult.ERROR), results.got);

        // After more than a second, the next result posts a new event.
        pause(1100);
        ShareAction.answerForTest(ShareAction.Answer.SUCCESS);
        helper.shareWeb(activity, "t", "d", "http://h/p", null);
        assertEquals(Arrays.<Object>asList(ShareResult.ERROR, ShareResult.SUCCESS), results.got);

        pause(1100);
        ShareAction.answerForTest(ShareAction.Answer.CANCEL);
        helper.shareWeb(activity, "t", "d", "http://h/p", null);
        assertEquals(Arrays.<Object>asList(ShareResult.ERROR, ShareResult.SUCCESS, ShareResult.CANCEL), results.got);
    }
}
