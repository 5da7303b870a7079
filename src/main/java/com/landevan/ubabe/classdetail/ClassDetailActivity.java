/*
 * Plays the video of one lesson, fetched by id from /lesson/videoDetail. onCreate wires the title
 * bar and a VideoView with a MediaController, then starts the request with the two ids from the
 * intent. The answer sets both titles and stores videoUrl, starting playback at once only while
 * the screen is resumed. onPause stops playback every time and onResume starts it again from the
 * stored url, so the resumed flag and videoUrl are the state shared by the lifecycle methods and
 * the request callback.
 */
package com.landevan.ubabe.classdetail;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpCallback;

import zhongan.com.sonny.R;

/**
 * Plays one class video. Opened by the videoPlay route with the "video_id" and "lesson_id" extras.
 */
public class ClassDetailActivity extends BaseActivity {

    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_LESSON_ID = "lesson_id";

    private TextView titleTextView;
    private TextView videoTitleTextView;
    private VideoView videoView;

    /** Set once the detail has loaded, so playback can start again after a pause. */
    private String videoUrl;
    /**
     * True between onResume and onPause; tells the request callback whether it may start playback
     * itself.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_detail_activity);

        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.title_bar_text_view);
        titleTextView.setText("课程详情");

        videoTitleTextView = (TextView) findViewById(R.id.video_title_text_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // A missing extra reaches loadVideoDetail as null and goes out as an empty value.
        loadVideoDetail(getIntent().getStringExtra(EXTRA_VIDEO_ID), getIntent().getStringExtra(EXTRA_LESSON_ID));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Playback was stopped in onPause; the first start happens when the detail loads.
        if (videoUrl != null && !videoView.isPlaying()) {
            play(videoUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Releases the player, so the next play sets the uri again and starts from the beginning.
        videoView.stopPlayback();
    }

    private void loadVideoDetail(String videoId, String lessonId) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", videoId == null ? "" : videoId);
        params.put("lesson_id", lessonId == null ? "" : lessonId);

        showLoading();
        new ApiRequest("/lesson/videoDetail").get(params, new HttpCallback<VideoDetail>() {
            @Override
            public void onSuccess(VideoDetail detail) {
                // A response without a body, or a screen that is already finishing, leaves the
                // views untouched.
                if (detail == null || isFinishing()) {
                    return;
                }
                // The title bar keeps its default text when the answer has no title, while the
                // video title view takes the value as it is.
                if (!TextUtils.isEmpty(detail.videoTitle)) {
                    titleTextView.setText(detail.videoTitle);
                }
                videoTitleTextView.setText(detail.videoTitle);
                if (!TextUtils.isEmpty(detail.videoUrl)) {
                    videoUrl = detail.videoUrl;
                    // A screen in the background starts playing when it comes back (onResume).
                    if (resumed) {
                        play(videoUrl);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog that showLoading opened before the request.
                hideLoading();
            }
        });
    }

    /**
     * Shared by the request callback and onResume; each call sets the uri anew.
     */
    private void play(String url) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
    }
}
