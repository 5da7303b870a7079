/*
 * Tests the tweet group list DakaListActivity: paging by last_tweet_id, reloading after a post,
 * likes, sharing, the photo viewer and the author-only menu. postTweet creates tweets through the
 * API before the list opens. position() finds a tweet's adapter position by id, and awaitRow
 * scrolls to it because a ListView only has child views for visible rows. The photo urls under
 * /files/ are expected to decode at the size written in their names.
 */
package com.landevan.ubabe.daka;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.photoviewpager.PhotoViewPagerActivity;
import com.landevan.ubabe.daka.daka.DakaActivity;
import com.landevan.ubabe.daka.list.DakaListActivity;
import com.landevan.ubabe.daka.model.DakaResponse;
import com.landevan.ubabe.daka.model.TweetAddResponse;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import platform.http.callback.HttpCallback;
import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DakaListTest extends AppTestBase {

    // J23
    @Test
    public void pagesAfterTheLastTweetAndReloadsAfterAPost() {
        loginWithProfile();
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            // Eleven tweets, one more than a page; authority "3".
            ids.add(postTweet("第" + i + "条", "3"));
        }
        DakaListActivity list = openList();
        // The newest tweet, ids.get(10), shows first.
        awaitRow(list, ids.get(10));
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // Tweets run newest first from position 1, so position 10 is ids.get(1), the last of the
        // first page of ten.
        assertEquals(ids.get(1), tweetAt(listView, 10).id);

        ListAdapter adapter = listView.getAdapter();
        int loads = server.requests("/tweet/groupList").size() + 1;
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, listView)).getChildAt(0).performClick();
        // The cursor is the id of the last tweet shown.
        assertEquals(ids.get(1), awaitRequest("/tweet/groupList", loads).get("last_tweet_id"));
        // The second page brings the oldest tweet.
        awaitRow(list, ids.get(0));

        // Routed without video_id.
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://tweetAddPage");
        DakaActivity compose = startNext(DakaActivity.class);
        ((EditText) compose.findViewById(R.id.comments_edit_text)).setText("新打卡");
        // Text alone, with no photo, is accepted.
        compose.findViewById(R.id.title_bar_right_text_view).performClick();
        // A post makes the list reload from the start, so last_tweet_id is empty.
        assertEquals("", awaitRequest("/tweet/groupList", loads + 1).get("last_tweet_id"));
        // The new tweet becomes the first row, at position 1.
        await(() -> "新打卡".equals(tweetAt(listView, 1).content));
    }

    // J25, J26
    @Test
    public void likesSharesAndOpensTheTappedPhotoInTheViewer() {
        loginWithProfile();
        String base = server.baseUrl() + "/files/seed-";
        // Two photos of different shapes, so the viewer's full-size bitmaps can be told apart.
        String id = postTweet("两张照片", "1", base + "a-300x200.png", base + "b-200x300.png");
        DakaListActivity list = openList();
        View row = awaitRow(list, id);

        TextView zan = (TextView) row.findViewById(R.id.zan_text_view);
        zan.performClick();
        // The count goes to 1 and the button is disabled against a second like.
        await(() -> "1".equals(zan.getText().toString()));
        assertFalse(zan.isEnabled());
        // Passing the current count waits on the latest /tweet/zan, which must carry this id.
        assertEquals(id, awaitRequest("/tweet/zan", server.requests("/tweet/zan").size()).get("tweet_id"));
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // A freshly bound view shows that the like is kept in the item, not only in the old view.
        View again = listView.getAdapter().getView(position(listView, id), null, listView); // bound again
        assertEquals("1", text(again, R.id.zan_text_view));
        assertFalse(again.findViewById(R.id.zan_text_view).isEnabled());

        row.findViewById(R.id.share_button).performClick();
        assertEquals(server.baseUrl() + "/h5/tweet?id=" + id, ShareAction.lastShare.url);
        // The share image is the first photo's url.
        assertEquals(base + "a-300x200.png", ShareAction.lastShare.imageUrl);
        assertEquals("需安装微信后再分享", latestToast());

        ViewGroup photos = (ViewGroup) row.findViewById(R.id.photos_view_group);
        // Both thumbnails must have loaded before the tap.
        await(() -> photo(photos, 0).getDrawable() != null && photo(photos, 1).getDrawable() != null);
        photo(photos, 1).performClick();
        PhotoViewPagerActivity viewer = startNext(PhotoViewPagerActivity.class);
        TextView indicator = (TextView) viewer.findViewById(R.id.page_indicator_text_view);
        // Tapping the second photo opens the viewer on page 2 of 2.
        assertEquals("2/2", indicator.getText().toString());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        // Pager pages are compared by bitmap size until both show the full-size originals.
        await(() -> { // the originals replace the small thumbnails
            Set<String> sizes = new HashSet<>();
            for (int i = 0; i < pager.getChildCount(); i++) {
                Bitmap bitmap = ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap();
                sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }
            return sizes.equals(new HashSet<>(Arrays.asList("300x200", "200x300")));
        });
        // The indicator follows the pager's current page.
        pager.setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
    }

    @Test
    public void theViewerOpensAtTheTappedPhotoWhenAnEarlierOneDidNotLoad() {
        loginWithProfile();
        String base = server.baseUrl() + "/files/";
        // The first photo is missing on the server, so only two photos load.
        String id = postTweet("三张照片", "1", base + "missing.png", base + "seed-c-30x20.png", base + "seed-d-20x30.png");
        ViewGroup photos = (ViewGroup) awaitRow(openList(), id).findViewById(R.id.photos_view_group);
        await(() -> photo(photos, 1).getDrawable() != null && photo(photos, 2).getDrawable() != null);
        photo(photos, 1).performClick();
        // The viewer leaves out the photo that did not load: the tapped photo, index 1 in the row,
        // is page 1 of 2.
        assertEquals("1/2", text(startNext(PhotoViewPagerActivity.class), R.id.page_indicator_text_view));
    }

    @Test
    public void onlyTheAuthorGetsTheMenuToChangeVisibilityOrDelete() {
        loginWithProfile();
        String id = postTweet("我的打卡", "1");
        DakaListActivity list = openList();
        // The author sees the more button.
        View more = awaitRow(list, id).findViewById(R.id.more_button);
        assertEquals(View.VISIBLE, more.getVisibility());

        int changes = server.requests("/tweet/changeAuthority").size();
        int loads = server.requests("/tweet/groupList").size();
        more.performClick();
        // Menu item 2 sends authority "3" and then reloads the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("3", awaitRequest("/tweet/changeAuthority", changes + 1).get("authority"));
        awaitRequest("/tweet/groupList", loads + 1); // reloads

        awaitRow(list, id).findViewById(R.id.more_button).performClick();
        // Menu item 3 asks for confirmation before deleting.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        int deletes = server.requests("/tweet/deleteTweet").size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(id, awaitRequest("/tweet/deleteTweet", deletes + 1).get("tweet_id"));
        // The deleted tweet leaves the list.
        await(() -> position((ListView) list.findViewById(R.id.list_view), id) < 0);

        String other = postTweet("公开的打卡", "1");
        // Logging in again gives the list a viewer who is not the author, and for that viewer the
        // button is invisible.
        AccountManager.getInstance().logout();
        loginWithProfile();
        assertEquals(View.INVISIBLE, awaitRow(openList(), other).findViewById(R.id.more_button).getVisibility());
    }

    static DakaListActivity openList() {
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://tweetGroupList");
        return startNext(DakaListActivity.class);
    }

    static DakaResponse.Tweet tweetAt(ListView listView, int position) {
        return (DakaResponse.Tweet) listView.getAdapter().getItem(position);
    }

    static ImageView photo(ViewGroup photos, int index) {
        // Photos sit in rows of three: index / 3 picks the row and index % 3 the cell, so index 4
        // is row 1, cell 1.
        ViewGroup cells = (ViewGroup) photos.getChildAt(index / 3);
        return (ImageView) cells.getChildAt(index % 3).findViewById(R.id.photo_image_view);
    }

    /** Waits until the list shows the tweet and answers its row. */
    static View awaitRow(DakaListActivity list, String id) {
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // The one-element array lets the lambda hand the row out.
        View[] row = new View[1];
        await(() -> {
            int i = position(listView, id);
            if (i >= 0) {
                // Scrolls the row into view; child indices count from the first visible position.
                listView.setSelection(i);
                row[0] = listView.getChildAt(i - listView.getFirstVisiblePosition());
            }
            return row[0] != null;
        });
        return row[0];
    }

    static int position(ListView listView, String id) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            // Header and footer items are not Tweets and are skipped.
            if (item instanceof DakaResponse.Tweet && id.equals(((DakaResponse.Tweet) item).id)) {
                return i;
            }
        }
        return -1;
    }

    /** Posts a tweet as the logged-in account; answers its id. */
    static String postTweet(String content, String authority, String... pics) {
        String[] id = new String[1];
        // Posts directly through the API, bypassing the UI; pics are sent as a JSON array, "[]"
        // when there are none.
        new ApiRequest("/tweet/add").post(params("content", content, "authority", authority,
                "pics", JSON.toJSONString(Arrays.asList(pics))), new HttpCallback<TweetAddResponse>() {
            @Override
            public void onSuccess(TweetAddResponse data) {
                id[0] = data.tweetId;
            }
        });
        // Polls until onSuccess has stored the new id.
        await(() -> id[0] != null);
        return id[0];
    }
}
