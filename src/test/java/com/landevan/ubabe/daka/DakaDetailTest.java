/*
 * Tests the tweet detail screen, whose list holds a header, the tweet, a title row with the
 * comment count, the comments and a load-more footer. Tweets and comments are created through the
 * API before the screen opens. The tests then check posting a comment, sharing, paging with
 * last_comment_id, and reloads that race with load-more or hit a deleted tweet. awaitTitle polls
 * the title row because the count arrives asynchronously.
 */
package com.landevan.ubabe.daka;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.daka.detail.DakaDetailActivity;
import com.landevan.ubabe.daka.model.CommentList;
import com.landevan.ubabe.daka.model.DakaResponse;
import com.limxing.xlistview.view.XListView;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;

public class DakaDetailTest extends AppTestBase {

    // J24
    @Test
    public void showsTweetAndCommentsAddsACommentAndShares() {
        loginWithProfile();
        // Authority "1".
        String id = DakaListTest.postTweet("今天会翻身了", "1");
        call("/comment/add", params("tweet_id", id, "content", "真棒"));
        DakaDetailActivity detail = open(id);
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        // One comment so far.
        awaitTitle(list, "共1条");
        assertEquals("今天会翻身了", ((DakaResponse.Tweet) list.getAdapter().getItem(1)).content);
        // Positions are 0 header, 1 tweet, 2 title, 3 first comment.
        assertEquals("真棒", ((CommentList.Comment) list.getAdapter().getItem(3)).content);

        ((EditText) detail.findViewById(R.id.ed_dis_detail)).setText("加油");
        detail.findViewById(R.id.bt_dis_detail_pub).performClick();
        // The new comment is added after the existing one, at position 4, and the count becomes 2.
        awaitTitle(list, "共2条");
        assertEquals("加油", ((CommentList.Comment) list.getAdapter().getItem(4)).content);

        View share = detail.findViewById(R.id.title_bar_right_button);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Shares the server's h5 tweet page for this id; ShareAction.lastShare records the share
        // that was built.
        assertEquals(server.baseUrl() + "/h5/tweet?id=" + id, ShareAction.lastShare.url);
        // Under Robolectric the share ends with the WeChat-not-installed toast.
        assertEquals("需安装微信后再分享", latestToast());
    }

    @Test
    public void pagesCommentsAfterTheLastOne() {
        loginWithProfile();
        String id = DakaListTest.postTweet("评论很多", "1");
        // Twelve comments, two more than a page of ten.
        for (int i = 1; i <= 12; i++) {
            call("/comment/add", params("tweet_id", id, "content", "评论" + i));
        }
        ListView list = (ListView) open(id).findViewById(R.id.list_view);
        awaitTitle(list, "共12条");
        ListAdapter adapter = list.getAdapter();
        // 14 = 1 header + tweet and title + 10 comments + 1 footer.
        assertEquals(1 + 2 + 10 + 1, adapter.getCount()); // header, tweet, title, a page, footer
        // Position 12 is the tenth comment (3 + 9), the last of the first page; its id is the
        // paging cursor.
        String tenth = ((CommentList.Comment) adapter.getItem(12)).id;

        int loads = server.requests("/comment/tweetCommentList").size() + 1;
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
        assertEquals(tenth, awaitRequest("/comment/tweetCommentList", loads).get("last_comment_id"));
        // Comments 11 and 12 arrive, giving 16 items; position 14 (3 + 11) holds the twelfth.
        await(() -> adapter.getCount() == 1 + 2 + 12 + 1);
        assertEquals("评论12", ((CommentList.Comment) adapter.getItem(14)).content);
    }

    @Test
    public void loadMoreDuringAReloadAndAReloadOfADeletedTweetEnd() throws Exception {
        loginWithProfile();
        String id = DakaListTest.postTweet("刷新", "1");
        call("/comment/add", params("tweet_id", id, "content", "第一条"));
        XListView list = (XListView) open(id).findViewById(R.id.list_view);
        awaitTitle(list, "共1条");
        ListAdapter adapter = list.getAdapter();

        // Load more is answered after a pull's tweet answer has cleared the comments.
        int tweets = server.requests("/tweet/getTweetInfo").size() + 1;
        int pages = server.requests("/comment/tweetCommentList").size() + 1;
        // A pull first fetches the tweet, and that answer clears the comments.
        list.startRefresh();
        awaitServed("/tweet/getTweetInfo", tweets);
        // The sleeps give the app time to handle each served answer before the next step.
        Thread.sleep(200);
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
        awaitServed("/comment/tweetCommentList", pages);
        Thread.sleep(200);
        // Load-more during the reload ends with one further comment-list request and the title
        // showing the single comment again.
        awaitRequest("/comment/tweetCommentList", pages + 1);
        awaitTitle(list, "共1条");

        // Deletes the tweet behind the screen's back.
        call("/tweet/deleteTweet", params("tweet_id", id));
        list.startRefresh();
        // The header returning to its idle text shows that the refresh ended; exactly one more
        // getTweetInfo was made.
        TextView header = (TextView) ((ViewGroup) adapter.getView(0, null, list)).getChildAt(0);
        await(() -> "下拉刷新".equals(header.getText().toString()));
        assertEquals(tweets + 1, server.requests("/tweet/getTweetInfo").size());
    }

    static DakaDetailActivity open(String id) {
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://tweetDetailPage?tweet_id=" + id);
        return startNext(DakaDetailActivity.class);
    }

    /** Waits until the comment title row shows the text. */
    static void awaitTitle(ListView list, String text) {
        await(() -> {
            list.setSelection(0);
            // setSelection(0) lays out the top rows so that the title at adapter position 2 has a
            // view; getChildAt takes a visible index, hence the subtraction.
            View title = list.getChildAt(2 - list.getFirstVisiblePosition());
            return title != null && text.equals(((TextView) title.findViewById(R.id.comments_count_text_view)).getText().toString());
        });
    }
}
