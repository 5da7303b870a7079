/*
 * Lists system messages in a pull-to-refresh list that pages by message id. Opening the screen or
 * pulling down asks for the first page with type new. Scrolling to the end asks for the next page
 * with type next and the last loaded message's id. Both paths go through loadMessages, which
 * replaces or extends the shared messages list that the adapter reads and then tells the adapter
 * to redraw. Tapping a row routes to that message's url.
 */
package com.landevan.ubabe.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.RouteLauncher;
import com.landevan.ubabe.core.helper.ToastHelper;
import com.landevan.ubabe.mine.model.MessageListResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import platform.http.callback.HttpCallback;

import zhongan.com.sonny.R;

public class MessageActivity extends BaseActivity {
    /**
     * These go out as the type parameter: new asks for the first page, and next asks for the page
     * after last_order_id.
     */
    public static final String TYPE_NEW = "new";
    public static final String TYPE_NEXT = "next";
    private XListView listView;
    /**
     * The adapter holds this same list object, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<MessageListResult.MessageItem> messages = new LinkedList<MessageListResult.MessageItem>();
    private MessageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        messages.clear();
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("消息");
        listView = (XListView) this.findViewById(R.id.topics_pull_list_view);
        listView.setDivider(null);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // An empty id makes loadMessages fetch the first page and replace the list.
                loadMessages("");
            }

            @Override
            public void onLoadMore() {
                // With nothing loaded there is no cursor, so the load-more indicator is stopped
                // and no request is sent.
                if (messages.size() > 0) {
                    // The last message's id, turned into a string, is the paging cursor. If the
                    // last id is 42, the request sends type=next and last_order_id=42.
                    loadMessages(messages.get(messages.size() - 1).id + "");
                } else {
                    listView.stopLoadMore();
                }
            }
        });
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        registerForContextMenu(listView);
        adapter = new MessageListAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of messages indexes. With 3 messages, positions 1
                // to 3 pass the check and open messages 0 to 2.
                if (position <= messages.size()) {
                    RouteLauncher.route(MessageActivity.this, messages.get(position - 1).url);
                }
            }
        });
        this.loadMessages("");
    }

    /**
     * An empty lastOrderId selects the first page and any other value the page after that id. The
     * value is captured so the callback knows whether to replace the list or append to it.
     */
    private void loadMessages(@NonNull final String lastOrderId) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(lastOrderId)) {
            params.put("type", TYPE_NEXT);
            params.put("last_order_id", lastOrderId);
        } else {
            params.put("type", TYPE_NEW);
        }
        new ApiRequest("/system/getmessage").get(params, new HttpCallback<MessageListResult>() {
            @Override
            public void onSuccess(@NonNull final MessageListResult result) {
                // A null messages field counts as a failure: a toast shows and the loaded rows
                // stay as they were.
                if (result.messages != null) {
                    if (TextUtils.isEmpty(lastOrderId)) {
                        // A first page replaces everything loaded so far.
                        messages.clear();
                    }
                    // A next page goes after the rows already loaded.
                    messages.addAll(result.messages);
                    adapter.notifyDataSetChanged();
                    // Each first page shows the no-data view when empty and hides it otherwise.
                    if (TextUtils.isEmpty(lastOrderId)) {
                        findViewById(R.id.nodata).setVisibility(result.messages.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    ToastHelper.toast("获取数据失败。");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                listView.stopRefresh(true);
                listView.stopLoadMore();
            }
        });
    }


    /**
     * Adapter over the activity's messages list. It keeps the passed reference, so it sees every
     * clear and addAll.
     */
    class MessageListAdapter extends BaseAdapter {
        private List<MessageListResult.MessageItem> items;
        private Context context;
        private LayoutInflater inflater;

        public MessageListAdapter(Context context, List<MessageListResult.MessageItem> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list reads as zero rows.
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return this.items != null ? this.items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // A row's position also serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageItemHolder holder;
            // A recycled row reuses the holder tagged on it, and a new row is inflated and tagged
            // once.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.message_listitem, null);
                holder = new MessageItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MessageItemHolder) convertView.getTag();
            }
            MessageListResult.MessageItem item = (MessageListResult.MessageItem) this.getItem(position);
            // A null item leaves the row showing whatever text it had before.
            if (item != null) {
                holder.titleView.setText(item.title);
                holder.timeView.setText(item.time);
            }
            return convertView;
        }

        /**
         * Caches a row's title and time views so recycled rows skip findViewById.
         */
        class MessageItemHolder {
            TextView titleView;
            TextView timeView;

            MessageItemHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
                timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
            }
        }
    }
}
