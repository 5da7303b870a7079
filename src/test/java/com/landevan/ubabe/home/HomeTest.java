/*
 * Tests the home tab's feed and header and the parts behind them: the section adapter, the looping
 * banner pager, the image loader and red-dot unread tracking. The screen-level tests log in
 * against the test server, build HomeActivity, and use await to wait for the asynchronous feed or
 * profile to arrive before clicking. started() and awaitText are shared helpers that HomeTabsTest
 * also uses. One reads and empties the queue of started screens, the other polls a TextView. The
 * adapter and banner tests build their objects directly, with a null fragment or a bare host
 * activity. This lets them check row types, row recycling and page wrap-around without feed data.
 */
package com.landevan.ubabe.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.PrefsHelper;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.api.FrontendConfig;
import com.landevan.ubabe.core.message.MessageManager;
import com.limxing.xlistview.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import zhongan.com.sonny.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: feed, header and red dot. A tall screen lets the list lay out every section. */
@Config(qualifiers = "w320dp-h2400dp")
public class HomeTest extends AppTestBase {

    /** Simple names of the screens started since the last call, oldest first. */
    static List<String> started() {
        // Pops start intents until the queue is empty. Intents come back newest first, so each
        // name is inserted at index 0 to give oldest first. The greedy regex removes everything up
        // to the last dot, leaving the simple class name. Because the queue ends up empty, a bare
        // call is also used to throw away earlier starts.
        List<String> names = new ArrayList<>();
        for (Intent i = nextStartedActivity(); i != null; i = nextStartedActivity()) {
            names.add(0, i.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    static void awaitText(final TextView view, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text is turned into a String before comparing, because getText can return a
                // styled CharSequence that would never equal a String.
                return text.equals(view.getText().toString());
            }
        });
    }

    // J9
    @Test
    public void feedSectionsRouteAndPullRefreshReloads() {
        loginWithProfile();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final XListView list = (XListView) home.findViewById(R.id.list_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The more button sits in the tweet section's row, so finding it means the feed
                // has loaded and the tall list has laid out every section down to that row.
                return list.findViewById(R.id.view_more_button) != null;
            }
        });
        // Throws away starts from setup so the assertion below counts only the clicks.
        started();

        ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each banner page carries its CarouselItem as the view tag. The loop picks carousel
            // id 1 by its tag rather than by position, because the pager also holds wrapped copies
            // at both ends.
            if ("1".equals(((HomeData.HomeSection.CarouselItem) pager.getChildAt(i).getTag()).carouselId)) {
                pager.getChildAt(i).performClick();
                break;
            }
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.class_title_free_trial_text_view).getVisibility());
        // Clicks made after a start do not wait. The intents simply queue up and are read back in
        // order below.
        list.findViewById(R.id.class_start_button_1).performClick();
        list.findViewById(R.id.class_start_button_2).performClick();
        View toy = ((ViewGroup) list.findViewById(R.id.items_view_group)).getChildAt(0);
        toy.performClick();
        toy.performClick(); // within the no-repeat window: ignored
        list.findViewById(R.id.view_more_button).performClick();
        // Six clicks give five starts because the repeated toy click is ignored. In click order:
        // the carousel page and the first lesson button open class lists, the second lesson button
        // opens a web page, the toy opens its discovery screen, and the more button opens the list
        // screen.
        assertEquals(Arrays.asList("ClassListActivity", "ClassListActivity", "WebshellActivity",
                "ToyDiscoveryActivity", "DakaListActivity"), started());

        // Taking the count first makes the wait independent of how many index loads setup or
        // earlier tests made. The refresh only has to bring the count to one more than this.
        int loads = server.requests("/ubabe/index").size();
        list.startRefresh();
        awaitRequest("/ubabe/index", loads + 1);
    }

    // J10
    @Test
    public void headerShowsProfileAndRedDotUntilMessagesOpen() {
        PrefsHelper.putLong("reddot_last_click_time_message", 0L); // the prefs outlive a test
        loginNewAccount();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new account has no profile, so starting the home routes on to the profile editor. Each
        // poll empties the start queue, so this also discards that start.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started().contains("EditProfileActivity"); // force_page_schema createProfile
            }
        });

        // The nanoTime suffix makes the path unique to this run, so the awaitRequest(avatar, 1)
        // below can only be met by this header's image fetch.
        String avatar = "/files/seed-avatar" + System.nanoTime() + "-80x80.png"; // this account's own
        // The profile is written straight to the server. fetchUserInfo then pulls it, so the
        // header updates through the app's own refresh path.
        call("/userinfo/modifydata", params("babe_name", "豆豆", "babe_gender", "2",
                "babe_birthday", "2025-1-15", "relation", "爸爸", "user_img", server.baseUrl() + avatar));
        AppApi.fetchUserInfo();
        awaitText((TextView) home.findViewById(R.id.nick_name_text_view), "豆豆");
        // Age and the height and weight standards are worked out by the server, so the expected
        // text is read from the stored account instead of being fixed here.
        JSONObject babe = server.account(AccountManager.getInstance().getAuthorization()).getJSONObject("babe");
        assertEquals("爸爸", text(home, R.id.tv_relation));
        // The birthday was sent without zero padding but must show padded, which checks the
        // header's date formatting.
        assertEquals("生日：2025-01-15", text(home, R.id.tv_birthday));
        assertEquals(babe.getString("babe_age"), text(home, R.id.age_text_view));
        assertEquals(babe.getString("height_standard"), text(home, R.id.height_text_view));
        assertEquals(babe.getString("weight_standard"), text(home, R.id.weight_text_view));
        awaitRequest(avatar, 1);

        View dot = home.findViewById(R.id.info_button_red_dot_view);
        // The dot shows because the stored click time was reset to 0 at the start of this test.
        assertEquals(View.VISIBLE, dot.getVisibility());
        home.findViewById(R.id.info_button).performClick();
        assertEquals(Arrays.asList("MessageActivity"), started());
        // Opening messages hides the dot as INVISIBLE, which keeps its layout space.
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void headerLeavesTheBusWithItsScreenAndImagesLoadAgainAfterAnother() throws Exception {
        loginWithProfile();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // headerViewHolder is a private field of HomeFragment, so reflection reads it from the
        // first fragment, which is the home tab.
        Field header = HomeFragment.class.getDeclaredField("headerViewHolder");
        header.setAccessible(true);
        Object holder = header.get(screen.get().getSupportFragmentManager().getFragments().get(0));
        // The holder is subscribed to the default EventBus while the screen lives. Destroying the
        // screen must end that subscription.
        assertTrue(EventBus.getDefault().isRegistered(holder));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(holder));

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String shown = server.baseUrl() + "/files/seed-shown-30x20.png";
        // The loader tags the view with the URL it shows, and the test waits for that tag.
        ImageLoader.load(view, shown);
        await(() -> shown.equals(view.getTag()));
        // A missing file is loaded in between, then the first URL again. The second load must
        // still end with a drawable, so an earlier failure cannot block a repeat of a URL already
        // shown.
        ImageLoader.load(view, server.baseUrl() + "/files/missing.png");
        ImageLoader.load(view, shown);
        await(() -> view.getDrawable() != null);
    }

    @Test
    public void recycledRowsKeepNothingOfTheEarlierSection() {
        loginWithProfile();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeAdapter adapter = new HomeAdapter((HomeFragment) home.getSupportFragmentManager().getFragments().get(0));
        // Each pair is a filled section followed by an empty one with the same template. The
        // lessons pair one video against none. The tweets pair a section with a bottom against one
        // whose tweet list is null.
        HomeData.HomeSection lesson = new HomeData.HomeSection();
        lesson.template = "lesson";
        lesson.lessonList.add(new HomeData.HomeSection.VideoItem());
        HomeData.HomeSection noLesson = new HomeData.HomeSection();
        noLesson.template = "lesson";
        HomeData.HomeSection tweets = new HomeData.HomeSection();
        tweets.template = "tweet";
        tweets.bottom = new HomeData.HomeSection.SectionBottom();
        HomeData.HomeSection noTweets = new HomeData.HomeSection();
        noTweets.template = "tweet";
        noTweets.tweetList = null;
        adapter.setItems(Arrays.asList(lesson, noLesson, tweets, noTweets));
        ListView parent = new ListView(home);

        // The filled row is passed back as convertView, so the adapter rebinds it for the empty
        // section. Any control left VISIBLE from the first bind fails the checks.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals(View.GONE, row.findViewById(R.id.class_start_button_1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.class_start_button_2).getVisibility());
        row = adapter.getView(3, adapter.getView(2, null, parent), parent);
        // With no bottom and no tweets the more button must be hidden, even though the reused row
        // showed one.
        assertEquals(View.GONE, row.findViewById(R.id.view_more_button).getVisibility());
    }

    @Test
    public void templatePicksRowTypeUnknownFallsBackToBanner() {
        List<HomeData.HomeSection> sections = new ArrayList<>();
        // null stands in for a section whose template is missing.
        for (String template : new String[]{"carousel", "lesson", "toy", "tweet", null}) {
            HomeData.HomeSection section = new HomeData.HomeSection();
            section.template = template;
            sections.add(section);
        }
        // A null fragment is enough here because the test only asks for view types.
        HomeAdapter adapter = new HomeAdapter(null);
        adapter.setItems(sections);
        int[] types = new int[sections.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // carousel, lesson, toy and tweet map to types 0 to 3, and the null template falls back to
        // type 0, the banner.
        assertArrayEquals(new int[]{0, 1, 2, 3, 0}, types);
    }

    @Test
    public void bannerPagesRepeatEndsAndJumpBackWhenIdle() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        HomeBannerAdapter adapter = new HomeBannerAdapter(RuntimeEnvironment.getApplication(), pager);
        List<HomeData.HomeSection.CarouselItem> banners = new ArrayList<>();
        for (String id : new String[]{"A", "B", "C"}) {
            HomeData.HomeSection.CarouselItem banner = new HomeData.HomeSection.CarouselItem();
            banner.carouselId = id;
            banners.add(banner);
        }
        adapter.setBanners(banners);

        // Three banners give five pages. A copy of the last banner sits before the first, and a
        // copy of the first sits after the last, so a swipe past either end still shows a
        // neighbour.
        assertEquals(5, adapter.getCount());
        String[] shown = new String[5];
        for (int page = 0; page < 5; page++) {
            shown[page] = ((HomeData.HomeSection.CarouselItem) ((View) adapter.instantiateItem(pager, page)).getTag()).carouselId;
        }
        // Page by page: copy of C, then A, B, C, then copy of A.
        assertArrayEquals(new String[]{"C", "A", "B", "C", "A"}, shown);

        // When scrolling stops on a copy, the adapter jumps without animation to the real page it
        // mirrors. Page 0 (copy of C) goes to 3 and page 4 (copy of A) goes to 1. A real page such
        // as 2 stays where it is.
        pager.setCurrentItem(0, false);
        adapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(4, false);
        adapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        adapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void bannerAutoScrollResumesWhenBackOnScreen() {
        // A bare Activity gives the pager a window, so removing it and adding it back detaches and
        // reattaches it the way a list row does when it scrolls away.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        ViewPager pager = new ViewPager(host);
        pager.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        HomeBannerAdapter adapter = new HomeBannerAdapter(host, pager);
        frame.addView(pager);
        adapter.setBanners(Arrays.asList(new HomeData.HomeSection.CarouselItem(), new HomeData.HomeSection.CarouselItem()));
        frame.removeView(pager); // scrolled off-screen and back
        frame.addView(pager);
        // Runs three seconds of simulated main-looper time so any pending auto-scroll fires. With
        // two banners, page 2 is the second real banner, reached only if the timer moved the pager
        // on after it came back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void redDotUnreadUntilItsTimestampIsStoredAsClicked() {
        // The nanoTime id keeps click times stored by earlier runs out of this check, since the
        // prefs outlive a test.
        String id = "test" + System.nanoTime();
        // A dot counts as unread while its timestamp is newer than the click time stored for its
        // id. markAllRead stores the current timestamps as clicked.
        MessageManager.getInstance().setRedDots(Arrays.asList(redDot(id, 100)));
        assertTrue(MessageManager.getInstance().unreadTracker.hasUnread());
        MessageManager.getInstance().unreadTracker.markAllRead();
        assertFalse(MessageManager.getInstance().unreadTracker.hasUnread());

        // The click time is stored: the same timestamp comes back read, a newer one unread.
        MessageManager.getInstance().setRedDots(Arrays.asList(redDot(id, 100)));
        assertFalse(MessageManager.getInstance().unreadTracker.hasUnread());
        // The entry at 101 is newer than the stored 100, so the tracker reports unread even though
        // the 100 entry is read.
        MessageManager.getInstance().setRedDots(Arrays.asList(redDot(id, 100), redDot(id, 101)));
        assertTrue(MessageManager.getInstance().unreadTracker.hasUnread());
    }

    private static FrontendConfig.RedDot redDot(String id, long timestamp) {
        FrontendConfig.RedDot dot = new FrontendConfig.RedDot();
        dot.id = id;
        dot.timestamp = timestamp;
        return dot;
    }
}
