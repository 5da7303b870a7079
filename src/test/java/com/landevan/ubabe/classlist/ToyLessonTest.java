/*
 * Opens the toy lesson screen through the toyLessonList route with lessonId 2 and checks what
 * /lesson/toyLesson fills in. There is a banner sized from its width, an intro list and a course
 * list of week title rows and lesson rows. It also checks that the tab radios switch which list,
 * and which underline marker, is shown.
 */
package com.landevan.ubabe.classlist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.classdetail.ClassDetailActivity;
import com.landevan.ubabe.core.helper.Router;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J20: the toy lesson screen of the toyLessonList route. */
public class ToyLessonTest extends AppTestBase {

    // J20
    @Test
    public void toyLessonShowsBannerIntroAndWeeksAndOpensALesson() {
        loginNewAccount();
        // Read before the route so the wait below matches this screen's request.
        int loads = server.requests("/lesson/toyLesson").size();
        ToyDiscoveryActivity toy = openToyLesson();
        assertEquals("2", awaitRequest("/lesson/toyLesson", loads + 1).get("lesson_id"));
        final ListView weeks = (ListView) toy.findViewById(R.id.toyCourseHolder);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Five rows in the adapter and more than one child view mean the weeks are both
                // loaded and laid out.
                return weeks.getCount() == 5 && weeks.getChildCount() > 1;
            }
        });

        View banner = toy.findViewById(R.id.toyBanner);
        // The banner height follows its width at a ratio of 0.49333334, within 1 px: 750 px wide
        // gives 370 px high.
        assertEquals(Math.round(banner.getWidth() * 0.49333334f), banner.getHeight(), 1);
        assertEquals(2, ((ListView) toy.findViewById(R.id.toyIntroduceHolder)).getCount());
        assertEquals("第1周 认识颜色", text(weeks.getChildAt(0), R.id.week_title_text_view));
        assertEquals("布书：颜色", text(weeks.getChildAt(1), R.id.lesson_title_text_view));

        // A week's title row does nothing; a lesson row routes its schema.
        weeks.performItemClick(weeks.getChildAt(0), 0, 0);
        assertNull(nextStartedActivity());
        weeks.performItemClick(weeks.getChildAt(1), 1, 1);
        Intent intent = nextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("201", intent.getStringExtra("video_id"));
        assertEquals("2", intent.getStringExtra("lesson_id"));
    }

    @Test
    public void tabsSwitchBetweenIntroAndCourse() {
        loginNewAccount();
        ToyDiscoveryActivity toy = openToyLesson();
        View intro = toy.findViewById(R.id.toyIntroduceHolder);
        View course = toy.findViewById(R.id.toyCourseHolder);
        // The course tab is open at start; the intro list stays laid out but INVISIBLE.
        assertEquals(View.VISIBLE, course.getVisibility());
        assertEquals(View.INVISIBLE, intro.getVisibility());

        toy.findViewById(R.id.RD_Type1).performClick();
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals(View.INVISIBLE, course.getVisibility());
        // Each tab's underline marker follows the tab: L1 shows for the intro and L2 for the
        // course.
        assertEquals(View.VISIBLE, toy.findViewById(R.id.RD_TypeL1).getVisibility());
        assertEquals(View.INVISIBLE, toy.findViewById(R.id.RD_TypeL2).getVisibility());

        toy.findViewById(R.id.RD_Type2).performClick();
        assertEquals(View.VISIBLE, course.getVisibility());
        assertEquals(View.INVISIBLE, intro.getVisibility());
        assertEquals(View.VISIBLE, toy.findViewById(R.id.RD_TypeL2).getVisibility());
    }

    private static ToyDiscoveryActivity openToyLesson() {
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://toyLessonList?lessonId=2");
        return startNext(ToyDiscoveryActivity.class);
    }
}
