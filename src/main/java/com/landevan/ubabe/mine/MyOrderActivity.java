/*
 * Shows the user's orders in a pull-to-refresh list that pages by order id. Opening the screen or
 * pulling down fetches /order/list with type new and replaces the orders. Reaching the end fetches
 * with type next and the last order's id, and appends the result. The adapter reads the same
 * orders list, so each successful load ends with notifyDataSetChanged, and the refresh and
 * load-more indicators are stopped when the request ends. Rows show seven text fields of each
 * order and have no click action.
 */
package com.landevan.ubabe.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ToastHelper;
import com.landevan.ubabe.mine.model.OrderListResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import platform.http.callback.HttpCallback;

import zhongan.com.sonny.R;

public class MyOrderActivity extends BaseActivity {
    /**
     * These are sent as the type parameter: new for the first page, next for the page after
     * last_order_id.
     */
    public static final String TYPE_NEW = "new";
    public static final String TYPE_NEXT = "next";
    private XListView listView;
    /**
     * The adapter shares this list object, so loadOrders only mutates it and then notifies the
     * adapter.
     */
    private List<OrderListResult.OrderItem> orders = new LinkedList<OrderListResult.OrderItem>();
    private OrderListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        // The list is emptied before any request, so the first page always starts from zero rows.
        orders.clear();
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("我的订单");
        listView = (XListView) this.findViewById(R.id.topics_pull_list_view);
        listView.setDivider(null);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pulling down passes an empty id, which loadOrders treats as the first page.
                loadOrders("");
            }

            @Override
            public void onLoadMore() {
                // Paging needs the last order's id as its cursor. With no orders loaded, the
                // load-more indicator is stopped without a request.
                if (orders.size() > 0) {
                    // The order id is already a string and is sent unchanged as last_order_id.
                    loadOrders(orders.get(orders.size() - 1).id);
                } else {
                    listView.stopLoadMore();
                }
            }
        });
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // The list view is registered for a context menu.
        registerForContextMenu(listView);
        adapter = new OrderListAdapter(this, orders);
        listView.setAdapter(adapter);
        this.loadOrders("");
    }

    /**
     * An empty lastOrderId fetches the first page and any other value the page after that order.
     * For example, "A17" sends type=next and last_order_id=A17. The id is captured for the
     * callback's replace-or-append choice.
     */
    private void loadOrders(@NonNull final String lastOrderId) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(lastOrderId)) {
            params.put("type", TYPE_NEXT);
            params.put("last_order_id", lastOrderId);
        } else {
            params.put("type", TYPE_NEW);
        }
        new ApiRequest("/order/list").get(params, new HttpCallback<OrderListResult>() {
            @Override
            public void onSuccess(@NonNull final OrderListResult result) {
                // A null orders field is treated as a failed load: a toast shows and the current
                // rows are left untouched.
                if (result.orders != null) {
                    if (TextUtils.isEmpty(lastOrderId)) {
                        // Only a first-page response discards the rows already shown.
                        orders.clear();
                    }
                    // A next page goes after the rows already loaded.
                    orders.addAll(result.orders);
                    adapter.notifyDataSetChanged();
                    // Each first page shows the no-data view when empty and hides it otherwise.
                    if (TextUtils.isEmpty(lastOrderId)) {
                        findViewById(R.id.nodata).setVisibility(result.orders.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    ToastHelper.toast("获取数据失败。");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Either gesture may have started this request, so both the refresh and load-more
                // indicators are stopped.
                listView.stopRefresh(true);
                listView.stopLoadMore();
            }
        });
    }


    /**
     * Adapter over the activity's orders list, holding the same reference rather than a copy.
     */
    class OrderListAdapter extends BaseAdapter {
        private List<OrderListResult.OrderItem> items;
        private Context context;
        private LayoutInflater inflater;

        public OrderListAdapter(Context context, List<OrderListResult.OrderItem> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list gives a count of zero.
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A null list gives a null item, which getView then skips.
            return this.items != null ? this.items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderItemHolder holder;
            // Rows are recycled. A new row is inflated with no parent and gets its holder as a
            // tag, and a reused row reads that holder back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.myorder_listitem, null);
                holder = new OrderItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OrderItemHolder) convertView.getTag();
            }
            OrderListResult.OrderItem item = (OrderListResult.OrderItem) this.getItem(position);
            // A null item leaves the recycled row's previous text in place.
            if (item != null) {
                holder.titleView.setText(item.title);
                holder.descView.setText(item.desc);
                holder.payStatusView.setText(item.payStatus);
                holder.moneyView.setText(item.money);
                holder.timeView.setText(item.time);
                holder.orderNumView.setText(item.orderNumber);
                holder.courseView.setText(item.course);
            }
            return convertView;
        }

        /**
         * Caches the seven text views of one order row so binding a recycled row needs no lookups.
         */
        class OrderItemHolder {
            TextView titleView;
            TextView descView;
            TextView payStatusView;
            TextView moneyView;
            TextView timeView;
            TextView courseView;
            TextView orderNumView;


            OrderItemHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.tv_myorder_title);
                descView = (TextView) convertView.findViewById(R.id.tv_myorder_desc);
                payStatusView = (TextView) convertView.findViewById(R.id.tv_myorder_paystatus);
                moneyView = (TextView) convertView.findViewById(R.id.tv_myorder_money);
                timeView = (TextView) convertView.findViewById(R.id.tv_myorder_time);
                courseView = (TextView) convertView.findViewById(R.id.tv_myorder_corse);
                orderNumView = (TextView) convertView.findViewById(R.id.tv_myorder_ordernum);
            }
        }
    }
}
