/*
 * Shows one post with its comments in a pull-to-refresh list and lets the user add a comment.
 * loadTweet fetches the post, sets the share button and gives the post to the adapter with no
 * comments, then loadComments(true) fetches the first page. Pull-to-refresh and a posted comment
 * both restart this pair. Loading more asks for the comments after the last one the adapter holds.
 * This activity is also the DakaItemHolder.Listener for the post row, so an authority change or a
 * deletion there shows loading here, then reloads the post or closes the screen.
 */
package com.landevan.ubabe.daka.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ShareInfo;
import com.landevan.ubabe.core.helper.SocialShareHelper;
import com.landevan.ubabe.core.helper.api.ConfigInfo;
import com.landevan.ubabe.daka.model.CommentList;
import com.landevan.ubabe.daka.model.DakaResponse;
import com.landevan.ubabe.daka.view.DakaItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.callback.HttpListener;

import zhongan.com.sonny.R;

public class DakaDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, DakaItemHolder.Listener {
    public static final String TWEET_ID_EXTRA = "tweetId";

    private String tweetIdUnused;

    /**
     * Post id from the intent, sent with every request on this screen.
     */
    private String tweetId;

    private ImageView shareButton;
    private XListView commentList;
    private DakaDetailAdapter adapter;

    private EditText commentEditText;
    private View publishButton;

    /**
     * Share data from the last successful post load; null until one succeeds.
     */
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tweetId = getIntent().getStringExtra(TWEET_ID_EXTRA);

        setContentView(R.layout.daka_detail_activity);

        findViewById(R.id.title_bar_back_button).setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.title_bar_right_button);
        shareButton.setImageResource(R.drawable.share);
        // Kept hidden until the loaded tweet supplies share info with a non-empty URL. An
        // invisible view gets no clicks, so share() isn't reached while shareInfo is still null.
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(this);

        ((TextView) findViewById(R.id.title_bar_text_view)).setText("打卡详情页");

        commentList = (XListView) findViewById(R.id.list_view);

        adapter = new DakaDetailAdapter(this);
        commentList.setAdapter(adapter);
        commentList.setXListViewListener(this);
        // Loading more starts off and is turned on only after a first page that contains comments.
        commentList.setPullRefreshEnable(true);
        commentList.setPullLoadEnable(false);

        commentEditText = (EditText) findViewById(R.id.ed_dis_detail);
        publishButton = findViewById(R.id.bt_dis_detail_pub);
        publishButton.setOnClickListener(this);

        loadTweet();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_button:
                finish();
                break;
            case R.id.title_bar_right_button:
                share();
                break;
            case R.id.bt_dis_detail_pub:
                publishComment();
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadTweet();
    }

    @Override
    public void onLoadMore() {
        loadComments(false);
    }

    /**
     * Shares the loaded post's title, description, URL and icon; all three share outcomes are
     * ignored.
     */
    private void share() {
        SocialShareHelper.getInstance().shareWebWithCallback(
                this,
                shareInfo.title,
                shareInfo.desc,
                shareInfo.url,
                shareInfo.icon,
                new SocialShareHelper.ShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        // Nothing to do.
                    }

                    @Override
                    public void onShareError() {
                        // Nothing to do.
                    }

                    @Override
                    public void onShareCancel() {
                        // Nothing to do.
                    }
                }
        );
    }

    private void loadTweet() {
        Map<String, String> params = new HashMap<>();
        params.put("tweet_id", tweetId);
        new ApiRequest("/tweet/getTweetInfo")
                .get(
                        params,
                        new HttpCallback<DakaResponse>() {
                            @Override
                            public void onSuccess(@NonNull DakaResponse response) {
                                // shareInfo is replaced on every load, so a post that loses its
                                // share URL hides the button again.
                                shareInfo = response.shareInfo;
                                if (response.shareInfo == null || TextUtils.isEmpty(response.shareInfo.url)) {
                                    shareButton.setVisibility(View.INVISIBLE);
                                } else {
                                    shareButton.setVisibility(View.VISIBLE);
                                }
                                // Passing null comments leaves the adapter with only the post and
                                // title rows until comments arrive, and it also drops the previous
                                // comment summary.
                                adapter.updateData(tweetId, response.tweet, null, null);

                                loadComments(true);
                            }

                            @Override
                            public void onError() {
                                super.onError();
                                // No comment load follows, so the refresh ends here.
                                commentList.stopRefresh(true);
                            }
                        }
                );
    }

    /**
     * With reset true it fetches the first page and replaces the comments; with reset false it
     * fetches the page after the last comment held and appends it.
     */
    private void loadComments(final boolean reset) {
        Map<String, String> params = new HashMap<>();
        params.put("tweet_id", tweetId);
        if (reset) {
            params.put("last_comment_id", "");
        } else {
            // Loading more while no comments are held falls back to requesting the first page, the
            // same as a reset.
            if (adapter.getComments() == null || adapter.getComments().size() <= 0) {
                params.put("last_comment_id", "");
            } else {
                // The cursor is the id of the last comment held; for example, with 20 comments
                // held it is comments.get(19).id.
                params.put("last_comment_id", adapter.getComments().get(adapter.getComments().size() - 1).id);
            }
        }
        new ApiRequest("/comment/tweetCommentList")
                .get(
                        params,
                        new HttpCallback<CommentList>() {
                            @Override
                            public void onSuccess(@NonNull CommentList response) {
                                if (reset) {
                                    // Keeps the post already shown, while the comment summary is
                                    // replaced by the response on both paths.
                                    adapter.updateData(tweetId, adapter.getTweet(), response, response.comments);
                                } else {
                                    // Builds a new list and passes it through updateData so the
                                    // adapter notifies its observers. A tweet reload may have
                                    // cleared the comments meanwhile.
                                    List<CommentList.Comment> comments = new ArrayList<>();
                                    if (adapter.getComments() != null) {
                                        comments.addAll(adapter.getComments());
                                    }
                                    comments.addAll(response.comments);
                                    adapter.updateData(tweetId, adapter.getTweet(), response, comments);
                                }

                                // Loading more is enabled after a non-empty first page and
                                // disabled by any empty page, so paging stops once the server
                                // returns no further comments.
                                if (response.comments.size() > 0) {
                                    if (reset) {
                                        commentList.setPullLoadEnable(true);
                                    }
                                } else {
                                    commentList.setPullLoadEnable(false);
                                }
                            }

                            // Runs after both success and failure and ends whichever gesture this
                            // load belongs to.
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (reset) {
                                    commentList.stopRefresh(true);
                                } else {
                                    commentList.stopLoadMore();
                                }
                            }
                        }
                );
    }

    private void publishComment() {
        Map<String, String> params = new HashMap<>();
        params.put("tweet_id", tweetId);
        params.put("content", commentEditText.getText().toString());
        new ApiRequest("/comment/add")
                .post(
                        params,
                        new HttpListener() {
                            @Override
                            public void onSuccess() {
                                // After a comment is posted, the input is cleared and the whole
                                // post is reloaded, which resets the comments to the first page.
                                commentEditText.setText("");
                                hideSoftInput();
                                loadTweet();
                            }
                        }
                );
    }

    /**
     * These callbacks come from the post row's holder: each change shows loading and each result
     * hides it.
     */
    @Override
    public void onAuthorityChanged(String tweetId, ConfigInfo.KeyValue keyValue) {
        showLoading();
    }

    @Override
    public void onAuthorityChangeResult(String tweetId, ConfigInfo.KeyValue keyValue, boolean success) {
        hideLoading();
        // A successful authority change reloads the post and its comments.
        if (success) {
            loadTweet();
        }
    }

    @Override
    public void onTweetDeleted(String tweetId) {
        showLoading();
    }

    @Override
    public void onDeleteResult(String tweetId, boolean success) {
        hideLoading();
        // A deleted post leaves nothing to show, so the screen closes.
        if (success) {
            finish();
        }
    }
}
