/*
 * Robolectric tests of the tweet compose screen DakaActivity, reached through the tweetAddPage
 * route with video_id 101. pick() answers the screen's picker request with file uris made by
 * photo(). Posting uploads each photo to /upload/tweetImg and then sends /tweet/add with the
 * returned urls. The fake server keeps the requests of earlier tests, so each test counts requests
 * before acting and compares against those offsets. The tests cover upload order and JPEG
 * re-encoding, the empty and too-long refusals, the discard-draft dialog, a photo that became
 * unreadable, and the nine-photo limit of the grid.
 */
package com.landevan.ubabe.daka;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.daka.daka.DakaActivity;
import com.landevan.ubabe.daka.detail.DakaDetailActivity;
import com.landevan.ubabe.daka.model.DakaResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DakaComposeTest extends AppTestBase {

    // J22
    @Test
    public void uploadsPhotosInOrderThenPostsAndOpensTheDetail() throws Exception {
        loginWithProfile();
        DakaActivity screen = open();
        // One wide and one tall image, so the order of pics in the post can be checked by size.
        pick(screen, photo(40, 20), photo(20, 40));
        screen.findViewById(R.id.visibility_button).performClick();
        // Item 1 of the visibility dialog; the post carries it as authority "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) screen.findViewById(R.id.comments_edit_text)).setText("第一次抬头");
        // Counts are taken before posting because requests from earlier tests stay on the server.
        int uploads = server.requests("/upload/tweetImg").size();
        int posts = server.requests("/tweet/add").size();
        screen.findViewById(R.id.title_bar_right_text_view).performClick();

        // Waits for exactly one more /tweet/add and answers that request's parameters.
        Map<String, String> post = awaitRequest("/tweet/add", posts + 1);
        // One upload per photo: two more than before.
        assertEquals(uploads + 2, server.requests("/upload/tweetImg").size());
        assertEquals(Arrays.asList("101", "第一次抬头", "2"),
                Arrays.asList(post.get("video_id"), post.get("content"), post.get("authority")));
        List<String> pics = JSON.parseArray(post.get("pics"), String.class);
        // The urls keep the picking order, and re-encoding keeps the pixel sizes: 40x20 first,
        // then 20x40.
        assertEquals(Arrays.asList("40x20", "20x40"), Arrays.asList(size(pics.get(0)), size(pics.get(1))));
        // A JPEG begins with byte 0xFF while the picked files were PNG, so the upload was
        // re-encoded; "& 0xFF" turns the signed byte into 0..255.
        assertEquals(0xFF, server.fileBytes(pics.get(0))[0] & 0xFF); // compressed to JPEG

        // A successful post finishes the compose screen and opens the detail of the new tweet.
        await(() -> screen.isFinishing());
        DakaDetailActivity detail = startNext(DakaDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        // Position 0 is a header, so the tweet is item 1; the wait covers its asynchronous load.
        await(() -> list.getAdapter().getItem(1) != null);
        assertEquals("第一次抬头", ((DakaResponse.Tweet) list.getAdapter().getItem(1)).content);
    }

    @Test
    public void refusesEmptyOrOverlongPostAndAsksBeforeDroppingADraft() {
        loginWithProfile();
        DakaActivity empty = open();
        // An empty draft is left without a question.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        DakaActivity screen = open();
        int posts = server.requests("/tweet/add").size();
        screen.findViewById(R.id.title_bar_right_text_view).performClick();
        // With no photo and no text the post is refused with a toast.
        assertEquals("发张宝宝的照片吧", latestToast());
        EditText text = (EditText) screen.findViewById(R.id.comments_edit_text);
        // 2001 NUL chars are replaced by one character, one over the 2000 limit.
        text.setText(new String(new char[2001]).replace('\0', '字'));
        screen.findViewById(R.id.title_bar_right_text_view).performClick();
        assertEquals("最多输入2000字", latestToast());
        idle();
        // idle runs the pending work; neither refused attempt reached /tweet/add.
        assertEquals(posts, server.requests("/tweet/add").size());

        // A draft with text asks first, and only the positive button finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadIsNotSent() throws Exception {
        loginWithProfile();
        DakaActivity screen = open();
        pick(screen, photo(40, 20));
        // Deletes the screen's own copies under picked_photos, so the photo can no longer be read
        // when posting.
        for (File copy : new File(screen.getCacheDir(), "picked_photos").listFiles()) {
            assertTrue(copy.delete()); // the cache was cleared meanwhile
        }
        int uploads = server.requests("/upload/tweetImg").size();
        screen.findViewById(R.id.title_bar_right_text_view).performClick();
        assertEquals("图片处理失败", latestToast());
        idle();
        // The unreadable photo is not uploaded at all.
        assertEquals(uploads, server.requests("/upload/tweetImg").size());
    }

    @Test
    public void addCellOnlyBelowNinePhotos() throws Exception {
        loginWithProfile();
        DakaActivity screen = open();
        Uri[] nine = new Uri[9];
        for (int i = 0; i < 9; i++) {
            // Distinct widths make each of the nine a different image.
            nine[i] = photo(10 + i, 10);
        }
        pick(screen, nine);
        ViewGroup grid = (ViewGroup) screen.findViewById(R.id.photos_view_group);
        // With nine photos the grid has three rows and no add button anywhere.
        assertEquals(3, grid.getChildCount());
        assertEquals(1, ((ViewGroup) grid.getChildAt(2)).getChildCount());
        assertNull(screen.findViewById(R.id.add_button));

        // Removing one photo brings the add cell back as the first child of the third row.
        screen.findViewById(R.id.delete_button).performClick();
        assertNotNull(((ViewGroup) grid.getChildAt(2)).getChildAt(0).findViewById(R.id.add_button));
    }

    static DakaActivity open() {
        // The same route that RouterTest checks; video_id 101 is the value the post must carry.
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://tweetAddPage?video_id=101");
        DakaActivity screen = startNext(DakaActivity.class);
        // Lets the screen finish its startup work before a test touches its views.
        idle();
        return screen;
    }

    static String size(String url) throws Exception {
        // Decodes with desktop ImageIO the bytes the fake server stored for that url.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.fileBytes(url)));
        return image.getWidth() + "x" + image.getHeight();
    }

    static Uri photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        // Written to the app cache dir as PNG, so the screen can read it through a file uri.
        File file = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Taps the add cell and answers the picker with the given images. */
    static void pick(Activity screen, Uri... uris) {
        // Storage permission is granted beforehand, so the click goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.add_button).performClick();
        // Drains the plain started-activity record so later nextStartedActivity checks do not see
        // the picker; the for-result record is read next.
        nextStartedActivity(); // the system picker
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The first uri goes into the constructor and the rest are added as items, like a
        // multi-select result; at least one uri is required.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers RESULT_OK with the clip to the screen for that same request.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }
}
