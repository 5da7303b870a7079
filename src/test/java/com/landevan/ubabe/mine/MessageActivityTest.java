/*
 * Tests the message list screen through its XListView, whose adapter wraps the data rows between a
 * header and a load-more footer. The static helpers unwrap that adapter, wait for a row count, tap
 * the footer and read a row's view; MyOrderActivityTest imports them for the order list. Requests
 * are read from the server by index, counted from a baseline taken before the screen opens, so
 * requests from earlier steps don't shift the indexes.
 */
package com.landevan.ubabe.mine;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.Router;
import com.limxing.xlistview.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import zhongan.com.sonny.R;

import static org.junit.Assert.assertEquals;

/** Route messages: the seeded messages, newest first, ten a page. */
public class MessageActivityTest extends AppTestBase {

    /**
     * The list's adapter is a HeaderViewListAdapter, so counts and indexes from this one cover the
     * data rows only, without header or footer.
     */
    static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static void awaitRows(final XListView list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getCount() == count;
            }
        });
        // After the count matches, idle() runs before callers read row views.
        idle();
    }

    /** Taps the load-more footer, as a user does, and waits until it is idle again. */
    static void loadMore(XListView list) {
        // The footer is the last position of the full adapter, header and footer included; its
        // first child holds the footer text.
        final TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        // The text before the click is the idle text; the wait below holds until the footer shows
        // that same text again.
        final String idle = footer.getText().toString();
        footer.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footer.getText().toString().equals(idle);
            }
        });
    }

    /** The view the list's adapter gives for a data row. */
    static View row(XListView list, int index) {
        return rows(list).getView(index, null, list);
    }

    /**
     * Builds a fresh row view through the adapter, so it reads the data of any index, shown on
     * screen or not.
     */
    static String rowTitle(XListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.tv_msg_title)).getText().toString();
    }

    // J13
    @Test
    public void messagesPageAfterTheLastRowAndTapRoutes() {
        loginNewAccount();
        // Requests at index sent and after belong to this screen.
        int sent = server.requests("/system/getmessage").size();
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://messages");
        MessageActivity screen = startNext(MessageActivity.class);
        XListView list = (XListView) screen.findViewById(R.id.topics_pull_list_view);
        awaitRows(list, 10);
        assertEquals("new", server.requests("/system/getmessage").get(sent).get("type"));
        assertEquals("春季育儿小贴士", rowTitle(list, 0));

        loadMore(list);
        Map<String, String> next = server.requests("/system/getmessage").get(sent + 1);
        assertEquals("next", next.get("type"));
        // The first page ends at the row with id 3, so the next page is asked after it and adds 2
        // rows, 12 in all.
        assertEquals("3", next.get("last_order_id"));
        assertEquals(12, rows(list).getCount());
        assertEquals("欢迎来到宝宝成长课堂", rowTitle(list, 11));
        loadMore(list); // pages after the new last row, and an empty next page adds nothing
        // The second load more pages after id 1, the last of the 12 rows, and that page comes back
        // empty.
        assertEquals("1", server.requests("/system/getmessage").get(sent + 2).get("last_order_id"));
        assertEquals(12, rows(list).getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.nodata).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 1); // position 1: the first row after the header
        Intent web = nextStartedActivity();
        // A tapped message opens WebshellActivity with the message's url as the "url" extra.
        assertEquals("com.landevan.ubabe.core.WebshellActivity", web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/about", web.getStringExtra("url"));
    }
}
