/*
 * Exercises the class list screen, reached through the home's course tab or the lessonList route.
 * Rows come from /lesson/initLists and /lesson/themevideolists: row 1 carries the baby's nickname,
 * row 2 the month strip, row 3 onward the month's themes, with a check-in card among them. A
 * floating copy of the month strip sits over the list. Helpers wait for the themes of a given
 * month_age and scroll rows into view. The tests cover expand/collapse, month item layouts, strip
 * syncing, scrolling to the last played video, the delayed reload after payment, and dropping that
 * reload when the screen closes.
 */
package com.landevan.ubabe.classlist;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.classdetail.ClassDetailActivity;
import com.landevan.ubabe.core.WebshellActivity;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.pay.PayResult;
import com.landevan.ubabe.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the class list of the course tab and of the lessonList route, and the rules under it. */
public class ClassListTest extends AppTestBase {

    /** A phone in use is in touch mode, where lists keep no selected row to jump back to. */
    @Before
    public void touchMode() {
        // Applies before every test in this class, so row positions don't depend on a selection
        // left behind by setSelection.
        new Instrumentation().setInTouchMode(true);
    }

    // J19
    @Test
    public void courseTabShowsMonthsThemesAndOpensAVideo() {
        // A baby one month old is expected to open on month_age "1", as awaitThemes checks.
        loginWithBabyAged(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_radio_course).performClick();
        idle();
        View screen = null;
        // The loop keeps the last ClassListFragment it meets; screen stays null if the course tab
        // added none.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            screen = fragment instanceof ClassListFragment ? fragment.getView() : screen;
        }
        ListView list = awaitThemes(screen, "1");

        // The floating strip and the in-list strip at row 2 must build the same six months.
        assertEquals(6, months(floatingStrip(screen)).getChildCount());
        assertEquals(6, months(row(list, 2)).getChildCount());
        assertEquals("本月打卡", text(row(list, 4), R.id.class_item_title_text_view));
        View theme = row(list, 3);
        assertEquals("大运动", text(theme, R.id.class_item_title_text_view));
        ViewGroup classes = (ViewGroup) theme.findViewById(R.id.class_list_class_item_classes_view_group);
        assertEquals(View.VISIBLE, classes.getVisibility());

        // Each tap flips the theme item's expanded flag and shows or hides its classes; two taps
        // restore the start.
        theme.findViewById(R.id.class_item_expand_collapse_button).performClick();
        assertEquals(View.GONE, classes.getVisibility());
        assertFalse(((ExpandableItemHolder) theme.getTag()).item.expanded);
        theme.findViewById(R.id.class_item_expand_collapse_button).performClick();
        assertEquals(View.VISIBLE, classes.getVisibility());

        assertEquals("听声辨位", text(classes.getChildAt(1), R.id.class_item_title_text_view));
        classes.getChildAt(1).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The class row's schema carries the video and lesson ids into ClassDetailActivity's
        // extras.
        assertEquals("104", intent.getStringExtra("video_id"));
        assertEquals("1", intent.getStringExtra("lesson_id"));
    }

    @Test
    public void monthStatusPicksTheItemLayout() {
        loginWithBabyAged(1);
        View screen = openClassList();
        awaitThemes(screen, "1");
        ViewGroup strip = months(floatingStrip(screen));

        // Status 0 (the free month while unpaid): hint hidden, fixed desc.
        View trial = strip.getChildAt(0);
        assertEquals(View.GONE, trial.findViewById(R.id.selector_item_hint_text_view).getVisibility());
        assertEquals("试学课程", text(trial, R.id.selector_item_desc_text_view));
        // Status 1: the title-only item, selected as the server flags it.
        View current = strip.getChildAt(1);
        assertNull(current.findViewById(R.id.selector_item_hint_text_view));
        assertEquals("1-2月龄", text(current, R.id.selector_item_title_text_view));
        assertEquals(View.VISIBLE, current.findViewById(R.id.selector_item_selected_marker).getVisibility());
        // Status 2 (a month ahead): the "预告" hint and the server's desc.
        View ahead = strip.getChildAt(2);
        assertEquals("预告", text(ahead, R.id.selector_item_hint_text_view));
        assertEquals("俯卧抬胸", text(ahead, R.id.selector_item_desc_text_view));
        assertEquals(View.INVISIBLE, ahead.findViewById(R.id.selector_item_selected_marker).getVisibility());
        // Three months or more take a third of the strip each.
        assertEquals(floatingStrip(screen).getMeasuredWidth() / 3, ahead.getLayoutParams().width);
    }

    @Test
    public void floatingStripShowsPastRowOneAndSyncsWithTheListStrip() {
        loginWithBabyAged(1);
        View screen = openClassList();
        ListView list = awaitThemes(screen, "1");
        View floating = floatingStrip(screen);
        ViewGroup inList = months(row(list, 2));
        // At the top the list's own strip at row 2 is on screen, so the floating copy is hidden.
        assertEquals(View.INVISIBLE, floating.getVisibility());

        // Row 3 at the top scrolls row 2 off screen, which is when the floating strip must appear,
        // still marking month index 1.
        list.setSelection(3);
        settle();
        assertEquals(View.VISIBLE, floating.getVisibility());
        assertEquals(View.VISIBLE, marker(months(floating), 1));

        // A month tapped on the floating strip loads, and the list scrolls its month strip row up.
        int loads = server.requests("/lesson/themevideolists").size();
        months(floating).getChildAt(0).performClick();
        assertEquals("0", awaitRequest("/lesson/themevideolists", loads + 1).get("month_age"));
        // The new month's first theme must appear before scrolling is checked. The row at position
        // 2, the in-list strip, then has to sit at the list's top edge.
        awaitTitle(list, "视觉追踪");
        settle();
        assertEquals(0, list.getChildAt(2 - list.getFirstVisiblePosition()).getTop());

        // Back at the top it hides, and the list strip takes its selection.
        list.setSelection(0);
        settle();
        assertEquals(View.INVISIBLE, floating.getVisibility());
        assertEquals(View.VISIBLE, marker(inList, 0));
        assertEquals(View.INVISIBLE, marker(inList, 1));
    }

    @Test
    public void lastPlayedVideoRowIsScrolledIntoView() {
        // Two months old and paid, so the list opens on month_age "2" with no pay button.
        loginWithBabyAged(2);
        pay();
        ListView list = awaitThemes(openClassList(), "2");
        // No video has been played yet, so the list is not scrolled.
        assertEquals(0, list.getFirstVisiblePosition());

        // Fetching a video's detail makes it the last played; 106 is in the month's second theme.
        call("/lesson/videoDetail", params("video_id", "106", "lesson_id", "1"));
        list = awaitThemes(openClassList(), "2");
        // Position 4 is the month's second theme; the child index is offset by the first visible
        // position.
        View lastPlayed = list.getChildAt(4 - list.getFirstVisiblePosition());
        assertEquals("精细动作", text(lastPlayed, R.id.class_item_title_text_view));
        assertTrue(lastPlayed.getTop() >= 0 && lastPlayed.getBottom() <= list.getHeight());
    }

    @Test
    public void payButtonNeedsASchemaAndTheListReloadsAfterPaymentAndUserInfoChange() {
        loginWithBabyAged(1);
        View screen = openClassList();
        ListView list = awaitThemes(screen, "1");
        final View payButton = screen.findViewById(R.id.pay_button);
        assertEquals(View.VISIBLE, payButton.getVisibility());
        assertEquals("开通全部课程", text(payButton, R.id.pay_button_text_view_1));
        payButton.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(WebshellActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the pay button opens the payment page in WebshellActivity, with the lesson id
        // appended to the page address.
        assertTrue(intent.getStringExtra("url").endsWith("/h5/pay?lesson_id=1"));

        // The order is paid on the server before the success event, so the delayed reload sees a
        // paid account.
        pay();
        int loads = server.requests("/lesson/initLists").size();
        EventBus.getDefault().post(new PayResult(PayResult.PayPlatform.ALI_PAY, PayResult.PayStatus.SUCCESS));
        // 2900 ms of clock pass with no reload sent: the reload waits longer than that after a
        // successful payment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(loads, server.requests("/lesson/initLists").size());
        // The reload is counted from the value read before the event, and afterwards the pay
        // button must be hidden.
        awaitRequest("/lesson/initLists", loads + 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payButton.getVisibility() == View.INVISIBLE;
            }
        });

        // The birthday is the current date minus one month, so the baby's age, and with it the
        // month shown, stays the same; only the name changes.
        call("/userinfo/perfectdata", params("babe_name", "大宝", "babe_gender", "1",
                "babe_birthday", LocalDate.now().minusMonths(1).toString(), "relation", "妈妈"));
        AppApi.fetchUserInfo();
        // The view is taken once and kept, so the wait proves the same row's nickname was
        // refreshed.
        final TextView name = (TextView) row(list, 1).findViewById(R.id.nick_name_text_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "大宝".equals(name.getText().toString());
            }
        });
    }

    @Test
    public void closingTheScreenDropsItsLoadsAndThePaymentReload() throws Exception {
        loginWithBabyAged(1);
        // One more than the current count: the initLists load the new screen makes on start.
        int loads = server.requests("/lesson/initLists").size() + 1;
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://lessonList");
        ActivityController<ClassListActivity> screen = Robolectric.buildActivity(ClassListActivity.class, nextStartedActivity()).setup();
        // The success event comes while the screen is alive, so the delayed reload gets scheduled.
        EventBus.getDefault().post(new PayResult(PayResult.PayPlatform.ALI_PAY, PayResult.PayStatus.SUCCESS));
        // Waits on the server without running the looper, so the first answer stays undelivered
        // until after destroy.
        awaitServed("/lesson/initLists", loads);
        screen.pause().stop().destroy(); // before the first load's answer and the reload
        // 40 steps of 100 ms run 4 s of looper time, longer than the 2900 ms the reload is known
        // to wait.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Still only the first load: destroying the screen stopped the scheduled reload.
        assertEquals(loads, server.requests("/lesson/initLists").size());
    }

    /** Logs a new unpaid account in with a baby of the given age in months. */
    private static void loginWithBabyAged(int months) {
        // No fetchUserInfo follows; the class list reads the baby's age from its own loads.
        loginNewAccount();
        call("/userinfo/perfectdata", params("babe_name", "小宝", "babe_gender", "1",
                "babe_birthday", LocalDate.now().minusMonths(months).toString(), "relation", "妈妈"));
    }

    /** Buys the course for the logged-in account, as the payment notification would. */
    private static void pay() {
        // Goods "1" with type "2" creates an order on the account. The server then marks that
        // account's first order paid, as its payment notice would, and returns true when it did.
        call("/payapp/unifiedorder", params("goods_id", "1", "type", "2"));
        String authorization = AccountManager.getInstance().getAuthorization();
        assertTrue(server.payOrder(server.account(authorization).getJSONArray("orders")
                .getJSONObject(0).getString("order_number")));
    }

    /** Opens the lessonList route from the home screen; answers the class list's view. */
    private static View openClassList() {
        // A home screen is built so the route starts from an activity, as a tap in the app would.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Router.route(home, "ubabe://lessonList");
        // fragment_container holds the class list fragment's views, which the other helpers
        // search.
        return startNext(ClassListActivity.class).findViewById(R.id.fragment_container);
    }

    /** Waits until the month's themes are the list's rows and the strips are built. */
    private static ListView awaitThemes(View screen, String month) {
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than three rows means at least one theme row exists after the header rows.
                return list.getCount() > 3;
            }
        });
        List<Map<String, String>> loads = server.requests("/lesson/themevideolists");
        // The newest themevideolists request shows which month the screen asked for.
        assertEquals(month, loads.get(loads.size() - 1).get("month_age"));
        settle();
        return list;
    }

    private static void awaitTitle(final ListView list, final String title) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 3 is the first theme, whose adapter item is a ThemeItem.
                return list.getCount() > 3 && title.equals(((ThemeVideoResponse.ThemeItem)
                        list.getItemAtPosition(3)).themeName);
            }
        });
    }

    /** The view of the list row at the position, scrolling it into view when needed. */
    private static View row(ListView list, int position) {
        // Only rows between the first and last visible positions have child views; others are
        // scrolled to first.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            settle();
        }
        // Child indexes count from the first visible row, so position 5 with first visible 2 is
        // child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View floatingStrip(View screen) {
        // The floating strip is the list's sibling at index 1 inside their shared parent.
        return ((ViewGroup) screen.findViewById(R.id.list_view).getParent()).getChildAt(1);
    }

    private static ViewGroup months(View strip) {
        return (ViewGroup) strip.findViewById(R.id.month_list_view_group);
    }

    private static int marker(ViewGroup months, int index) {
        return months.getChildAt(index).findViewById(R.id.selector_item_selected_marker).getVisibility();
    }

    /** Lets posted work, layout and smooth scrolls finish. */
    private static void settle() {
        // 100 steps of 10 ms give about one second of looper time, enough for posted layout and
        // smooth scrolls in these tests.
        for (int i = 0; i < 100; i++) {
            idle();
        }
    }
}
