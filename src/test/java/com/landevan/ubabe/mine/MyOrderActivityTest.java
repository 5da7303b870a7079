/*
 * Tests the order list screen with the list helpers from MessageActivityTest. Orders placed
 * through the server appear newest first, ten a page, each row showing seven order fields, and
 * load more pages after the last order shown. A second test covers an account with no orders: the
 * no-data view shows, and load more still returns its footer to idle.
 */
package com.landevan.ubabe.mine;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landevan.ubabe.AppTestBase;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.limxing.xlistview.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import zhongan.com.sonny.R;

import static com.landevan.ubabe.mine.MessageActivityTest.awaitRows;
import static com.landevan.ubabe.mine.MessageActivityTest.loadMore;
import static com.landevan.ubabe.mine.MessageActivityTest.row;
import static com.landevan.ubabe.mine.MessageActivityTest.rows;
import static org.junit.Assert.assertEquals;

/** My orders: the account's orders, newest first, ten a page. */
public class MyOrderActivityTest extends AppTestBase {

    // J14
    @Test
    public void ordersPageWithAllSevenFields() {
        loginNewAccount();
        // Eleven orders are one more than a page, so page two holds exactly one; goods_id cycles
        // 1, 2, 3, so i = 10 gives 2.
        for (int i = 0; i < 11; i++) {
            call("/payapp/unifiedorder", params("goods_id", String.valueOf(i % 3 + 1), "type", "1"));
        }
        // The server keeps orders in creation order: index 10 is the newest, index 0 the oldest.
        JSONArray made = server.account(AccountManager.getInstance().getAuthorization()).getJSONArray("orders");
        int sent = server.requests("/order/list").size();
        MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        XListView list = (XListView) screen.findViewById(R.id.topics_pull_list_view);
        awaitRows(list, 10);

        JSONObject newest = made.getJSONObject(10);
        View row = row(list, 0);
        // keys and ids are paired by position: the field at keys[i] must show in the view ids[i].
        String[] keys = {"title", "desc", "pay_status", "money", "time", "order_number", "course"};
        int[] ids = {R.id.tv_myorder_title, R.id.tv_myorder_desc, R.id.tv_myorder_paystatus,
                R.id.tv_myorder_money, R.id.tv_myorder_time, R.id.tv_myorder_ordernum, R.id.tv_myorder_corse};
        for (int i = 0; i < keys.length; i++) {
            // The key is the assertion message, so a failure names the field.
            assertEquals(keys[i], newest.getString(keys[i]), ((TextView) row.findViewById(ids[i])).getText().toString());
        }

        loadMore(list);
        // Page one holds made[10] down to made[1], ten orders, so page two is asked after
        // made[1]'s id.
        assertEquals(made.getJSONObject(1).getString("id"), server.requests("/order/list").get(sent + 1).get("last_order_id"));
        assertEquals(11, rows(list).getCount());
        // The only order on page two is the oldest, made[0].
        assertEquals(made.getJSONObject(0).getString("order_number"),
                ((TextView) row(list, 10).findViewById(R.id.tv_myorder_ordernum)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.nodata).getVisibility());
    }

    // The messages are seeded for every account, so only orders can come back empty.
    @Test
    public void emptyFirstPageShowsNoData() {
        loginNewAccount();
        final MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // The no-data view shows only after the empty first page comes back, so the test waits for
        // it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE;
            }
        });
        // with no rows load more has no id to page from, and its footer goes back to idle
        loadMore((XListView) screen.findViewById(R.id.topics_pull_list_view));
    }
}
