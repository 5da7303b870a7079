/*
 * Opens ClassDetailActivity through the videoPlay route and checks that it sends video_id and
 * lesson_id to /lesson/videoDetail. The answer sets the title and starts the VideoView on the
 * server's file. The back button finishes the screen. For video 103 the new account gets a toast
 * instead and no video URI is set.
 */
package com.landevan.ubabe.classlist;

import android.widget.TextView;
import android.widget.VideoView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.classdetail.ClassDetailActivity;
import com.landevan.ubabe.core.helper.Router;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Map;
import java.util.concurrent.Callable;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the class detail screen of the videoPlay route. */
public class VideoPlayTest extends AppTestBase {

    // J21
    @Test
    public void videoPlayShowsTheTitleAndPlaysTheVideo() {
        // A new account with no baby profile and no payment.
        loginNewAccount();
        // Read before the route so awaitRequest waits for this screen's request.
        int loads = server.requests("/lesson/videoDetail").size();
        ClassDetailActivity detail = openVideo("101");
        Map<String, String> sent = awaitRequest("/lesson/videoDetail", loads + 1);
        assertEquals("101", sent.get("video_id"));
        assertEquals("1", sent.get("lesson_id"));
        final TextView title = (TextView) detail.findViewById(R.id.video_title_text_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "认识妈妈的脸".equals(title.getText().toString());
            }
        });

        ShadowVideoView video = shadowOf((VideoView) detail.findViewById(R.id.video_view));
        // The video URL is built on the server's base address, so it points at the local server.
        assertEquals(server.baseUrl() + "/files/seed-video-101.mp4", video.getVideoURIString());
        // START means start() was called on the VideoView after the URI was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        detail.findViewById(R.id.title_bar_back_button).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aVideoOfAnUnpaidMonthIsRefused() {
        // The same account state as the test above, but this video is refused.
        loginNewAccount();
        ClassDetailActivity detail = openVideo("103");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "开通课程后即可观看".equals(latestToast());
            }
        });
        // A null URI shows the refusal happened before the VideoView was given anything to play.
        assertNull(shadowOf((VideoView) detail.findViewById(R.id.video_view)).getVideoURIString());
    }

    private static ClassDetailActivity openVideo(String videoId) {
        // Both ids travel in the route's query; lessonId is fixed to 1 for these tests.
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://videoPlay?videoId=" + videoId + "&lessonId=1");
        return startNext(ClassDetailActivity.class);
    }
}
