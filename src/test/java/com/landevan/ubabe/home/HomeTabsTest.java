/*
 * Drives the home screen's bottom tabs under Robolectric with a logged-in account that already has
 * a profile. It checks what the QA and mine tabs draw and where the rows of the mine tab lead.
 * openTab clicks a tab's radio button and drains pending work, then hands over the tab fragment's
 * root view through shown. shown fails unless a fragment of the wanted class is attached and
 * visible. Each test builds its own HomeActivity after login, so no tab state carries from one
 * test to the next.
 */
package com.landevan.ubabe.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.classlist.ClassListFragment;
import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.helper.ScreenUtils;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.core.helper.api.ImageInfo;
import com.landevan.ubabe.home.fragment.MineFragment;
import com.landevan.ubabe.home.fragment.QAFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The QA and mine tabs of the home. */
@Config(qualifiers = "w320dp-h2400dp")
public class HomeTabsTest extends AppTestBase {

    private static View openTab(HomeActivity home, int tabId, Class<? extends Fragment> type) {
        // The click goes through the real radio button, so the activity's own tab listener swaps
        // the fragments. idle() then lets that transaction run before the lookup.
        home.findViewById(tabId).performClick();
        idle();
        return shown(home, type);
    }

    private static View shown(HomeActivity home, Class<? extends Fragment> type) {
        // Scans every fragment the manager holds and returns the first one of the wanted class.
        // isInstance also matches subclasses, and a match that is hidden fails the assertion
        // instead of being skipped.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                assertTrue(fragment.isVisible());
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    // J11
    @Test
    public void qaTabShowsConfigImagesScaledToScreenWidth() {
        loginWithProfile();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The list is looked up inside the QA fragment's view rather than on the activity, because
        // the home tab's fragment also has a list_view and can stay attached at the same time.
        ListView list = (ListView) openTab(home, R.id.tab_radio_qa, QAFragment.class).findViewById(R.id.list_view);
        // A second idle lets queued work from opening the tab, such as filling and laying out the
        // list, finish before the rows are counted.
        idle();

        List<ImageInfo> images = AppState.getInstance().images;
        assertEquals(3, images.size());
        // One row is expected per configured image, so every row must be laid out at once.
        assertEquals(images.size(), list.getChildCount());
        int width = ScreenUtils.getScreenWidth(home);
        for (int i = 0; i < images.size(); i++) {
            ImageInfo image = images.get(i);
            // Each row keeps its image's aspect ratio at full screen width, and integer division
            // truncates. For example, an image 300 wide and 200 high on a 640-pixel screen gives
            // 640*200/300 = 426.
            assertEquals(width * image.height / image.width, list.getChildAt(i).getLayoutParams().height);
        }
    }

    // J12
    @Test
    public void mineTabRowsOpenTheirScreens() {
        loginWithProfile();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View mine = openTab(home, R.id.tab_radio_mine, MineFragment.class);
        // Empties the queue of started screens so the comparison below sees only the row clicks.
        HomeTest.started();

        mine.findViewById(R.id.tv_mine_addr).performClick();
        mine.findViewById(R.id.tv_mine_order).performClick();
        mine.findViewById(R.id.tv_mine_set).performClick();
        // started() lists names oldest first, so this order is the click order.
        assertEquals(Arrays.asList("SetAddrActivity", "MyOrderActivity", "SettingActivity"), HomeTest.started());
        mine.findViewById(R.id.tv_mine_service).performClick();
        // The service row is checked on its own because its intent also carries the page URL as
        // the url extra.
        Intent web = nextStartedActivity();
        assertEquals("com.landevan.ubabe.core.WebshellActivity", web.getComponent().getClassName());
        assertEquals(AppConfig.getServicePageUrl(), web.getStringExtra("url"));

        // The courses row starts no screen. It switches the home to the course tab, which the next
        // lines check through the radio state and the class-list fragment being shown.
        mine.findViewById(R.id.tv_mine_courses).performClick();
        idle();
        assertTrue(((CompoundButton) home.findViewById(R.id.tab_radio_course)).isChecked());
        shown(home, ClassListFragment.class);
    }

    @Test
    public void eachTabKeepsOneFragmentWhenItsViewOrTheHomeIsRebuilt() {
        loginWithProfile();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        openTab(screen.get(), R.id.tab_radio_mine, MineFragment.class);
        // findFragmentById on the container returns the fragment placed there now, which is the
        // mine fragment just opened.
        Fragment mine = screen.get().getSupportFragmentManager().findFragmentById(R.id.main_view);
        // Detaching and then reattaching rebuilds only the fragment's view, so the tab has to go
        // on using this same instance rather than add a second one.
        screen.get().getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        screen.get().getSupportFragmentManager().beginTransaction().attach(mine).commitNow();

        // recreate() destroys the activity and rebuilds it from saved state, so both the restored
        // fragments and any fragment the activity adds on create end up in the count.
        screen.recreate();
        idle();
        // Two fragments are expected: the home tab present from the start and the mine tab. A
        // duplicate from either rebuild would raise the count.
        assertEquals(2, screen.get().getSupportFragmentManager().getFragments().size());
        shown(screen.get(), MineFragment.class);
    }
}
